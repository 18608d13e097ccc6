package com.fs.dev.post;

/**
 * แบ่งตาม hashCode ของ Key: Key เดียวกันไป Thread เดียวกันเสมอ
 */
public class DivideKeyAdapter implements DivideKeyInterface {

    public int divideKey(PostDataInterface data, int count) {
        String key = data.getKeyable();
        if (key == null || count <= 0)
            return -1;
        // floorMod keeps the result in 0..count-1 even for negative hash codes, e.g. -7 with count
        // 3 gives 2.
        return Math.floorMod(key.hashCode(), count);
    }
}
