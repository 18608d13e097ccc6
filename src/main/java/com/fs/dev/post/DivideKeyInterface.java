package com.fs.dev.post;

/**
 * แบ่งข้อมูลไปยัง Thread
 */
public interface DivideKeyInterface {

    /**
     * ส่งคืน ลำดับ Thread ของข้อมูล หรือ ค่าลบ ถ้า Key เป็น null หรือแบ่งไม่ได้
     * @param data
     * @param count จำนวน Thread
     * @return
     */
    public int divideKey(PostDataInterface data, int count);
}
