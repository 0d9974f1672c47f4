/*
 * Declares one callback that takes a response string and a success flag.
 */
package it.zalberel.http;

public interface MyCallBack {
    public void execute(String response, boolean success);
}
