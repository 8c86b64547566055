/*
 * Type and title are fixed at construction, while setStatus and setName let one item switch
 * between bound and unbound in place, for example setting status 1 and the nick after binding.
 */
package com.selnero.expressive;

/**
 * One withdrawal account: type 1 Alipay, 2 WeChat; status 1 means bound, and name is the bound
 * account's nick.
 */
public class ExpressiveItemBean {

    private int type;
    private int status;
    private String title;
    private String name;
    private String account;

    /**
     * Arguments go to the fields in this order without checks; null strings are kept as null.
     */
    public ExpressiveItemBean(int type, int status, String title, String name, String account) {
        this.type = type;
        this.status = status;
        this.title = title;
        this.name = name;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
