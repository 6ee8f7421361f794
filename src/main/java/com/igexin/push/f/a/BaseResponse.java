/*
 * Holds the result of a request made to a URL: the constructor stores the URL, setData stores a
 * byte payload, and onResponse decides success by checking two marker bytes. onError ignores the
 * exception it receives.
 */
package com.igexin.push.f.a;

import com.igexin.b.a.d.a_2;

import java.io.InputStream;

public  abstract class BaseResponse   extends a_2 {
    String url;

    byte[] data;

    InputStream stream;

    long length;

    public boolean isOk;

    public  BaseResponse(String url){
        this.url = url;
    }

    public void onError(final Exception e){
    }

    public void onResponse(final byte[] data ){
        // isOk is cleared first, so a failed check reports false even after an earlier success; a
        // 6-byte array, for example, fails the length test and returns here.
        this.isOk=false;
        // 第 6、7 字节为 "ok" 时视为成功
        if (data == null || data.length < 7 || data[5] != 111 || data[6] != 107) {
            return;
        }
        this.isOk = true;
    }

    public void setData(final byte[] data) {
        this.data = data;
    }

    public String getUrl() {
        return this.url;
    }

        public byte[] getData() {
            return this.data;
        }

        public InputStream getStream() {
            return this.stream;
        }

        public long getLength() {
            return this.length;
        }
}
