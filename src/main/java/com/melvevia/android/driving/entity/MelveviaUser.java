package com.melvevia.android.driving.entity;

import java.io.Serializable;

/**
 * Login identity shared by all user kinds; fields are filled from the server or local storage.
 * Serializable so a Coach keeps these fields in an Intent or Bundle.
 */
public class MelveviaUser implements Serializable {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 密码
     */
    public String password;
    /**
     * 注册ID
     */
    public String registId;
    /**
     * 账号
     */
    public String account;

    /**
     * Authorization Code
     */
    public String authCode;
}
