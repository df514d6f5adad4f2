/*
 * Holds one sub-account: an id, an account number and a status code, all fixed in the constructor.
 * The class note maps the status values to frozen, unused and normal.
 */
package com.zenvono.pay.entity;

/**
 * 子账号：status 1 冻结，2 未使用，其它正常
 */
public class SonAccount {
    private String id;
    private String accountNo;
    private int status;

    public SonAccount(String id, String accountNo, int status) {
        this.id = id;
        this.accountNo = accountNo;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public int getStatus() {
        return status;
    }
}
