-- Tables of the daemons; run by H2 at each connection (INIT=RUNSCRIPT in global_config.xml).
CREATE TABLE IF NOT EXISTS chkdb (checkflag VARCHAR(255));

-- SCCD001 (CT151)
CREATE TABLE IF NOT EXISTS jtcust (cardid VARCHAR(255), branch VARCHAR(255), etitle VARCHAR(255), ename VARCHAR(255),
  esurname VARCHAR(255), ttitle VARCHAR(255), tname VARCHAR(255), tsurname VARCHAR(255), mktid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustcode (cardid VARCHAR(255), branch VARCHAR(255), efullname VARCHAR(255),
  lfullname VARCHAR(255), mktid VARCHAR(255), appcreditline DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS jtcustaddr (cardid VARCHAR(255), addrtype VARCHAR(255), addr1 VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustinfo (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustinfo2 (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustinvest (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustpsn (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustbrk (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustxmkt (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtcustdetail (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtaccpayment (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jtaccstatus (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS jfatca (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS mkyc (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS tcustscore (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS tcustscoredetail (cardid VARCHAR(255));
CREATE TABLE IF NOT EXISTS map (applicationid VARCHAR(255) PRIMARY KEY, cardid VARCHAR(255), branch VARCHAR(255),
  custacct VARCHAR(255), mktid VARCHAR(255), creditline DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS mapa (applicationid VARCHAR(255), acctcode VARCHAR(255), frontname VARCHAR(255), mktid VARCHAR(255));

-- SCCD002 and SCCD003 read the application status
CREATE TABLE IF NOT EXISTS mapwf (applicationid VARCHAR(255), cardid VARCHAR(255), status VARCHAR(255));

-- SCCD003 (CT152 customer)
CREATE TABLE IF NOT EXISTS tcustomer (custcode VARCHAR(255), customer VARCHAR(255), cardid VARCHAR(255),
  cardidissuedate VARCHAR(255), cardexpiredate VARCHAR(255), birthday VARCHAR(255), sex VARCHAR(255),
  nationcode VARCHAR(255), titlecode VARCHAR(255), lname VARCHAR(255), lsurname VARCHAR(255), ename VARCHAR(255),
  esurname VARCHAR(255), email VARCHAR(255));
CREATE TABLE IF NOT EXISTS tcustaddr (custcode VARCHAR(255), addrtype VARCHAR(255), addr1 VARCHAR(255),
  addr2 VARCHAR(255), addr3 VARCHAR(255), countrycode VARCHAR(255), telno VARCHAR(255), mobile VARCHAR(255),
  faxno VARCHAR(255));
CREATE TABLE IF NOT EXISTS tcustacct (account VARCHAR(255), custcode VARCHAR(255), custacct VARCHAR(255), branch VARCHAR(255));
CREATE TABLE IF NOT EXISTS tcustaccstatus (account VARCHAR(255), xchgmkt VARCHAR(255), product VARCHAR(255),
  mktid VARCHAR(255), accstatus VARCHAR(255));
