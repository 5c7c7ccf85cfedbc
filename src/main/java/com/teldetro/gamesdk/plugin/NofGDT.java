/*
 * Declares callbacks for app startup, resume, activation, order, retention, registration and
 * purchase reporting.
 */
package com.teldetro.gamesdk.plugin;

public interface NofGDT {

    public void onApplicationCreate();

    public void onResume();

    public void active();

    public void  setOrder(int orderAmount,String orderId);

    public void setRetain(String user);

    public void setRegister();

    public void setPurchase();

}
