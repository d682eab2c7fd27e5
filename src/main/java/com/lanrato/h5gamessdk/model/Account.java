/*
 * Holds one stored login, account name and password, exactly as given to the constructor.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 本地保存的账号（账号名和密码）
 */
public class Account {

    public String name;
    public String pwd;

    public Account(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }
}
