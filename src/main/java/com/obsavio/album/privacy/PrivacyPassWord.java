/*
 * Plain holder for the private album's email, name and password.
 */
package com.obsavio.album.privacy;

/**
 * 私密相册邮箱和密码
 */

public class PrivacyPassWord{
    public String email;
    public String name;
    public String password;
}
