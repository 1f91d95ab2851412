/*
 * Always returns the result name "success" and does nothing else.
 */
package com.action;

public class home {
    public home(){

    }
    public String execute() {
        return "success";
    }
}
