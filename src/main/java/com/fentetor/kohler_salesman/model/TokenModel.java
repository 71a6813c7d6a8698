/*
 * Holds a token's name and hash as two strings, reached only through plain getters and setters.
 */
package com.fentetor.kohler_salesman.model;

public class TokenModel {
    private String token_name;

    public String getToken_name() {
        return token_name;
    }

    public void setToken_name(String token_name) {
        this.token_name = token_name;
    }

    public String getToken_hash() {
        return token_hash;
    }

    public void setToken_hash(String token_hash) {
        this.token_hash = token_hash;
    }

    private String token_hash;
}
