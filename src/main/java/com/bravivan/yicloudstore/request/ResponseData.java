package com.bravivan.yicloudstore.request;

/**
 * The raw answer of one request: its body text and, when asked for, its Set-Cookie header.
 */
public class ResponseData {

    private String content;
    private String cookie;

    public ResponseData() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
