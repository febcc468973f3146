package com.fenvozo.livestore.models;

/** The stored login: the IPTV server, the account and its expiry (unix seconds). */
public class LoginModel {
  public String server_url;
  public String username;
  public String password;
  public String exp_date;

  public String getServer_url() { return server_url; }
  public String getUsername() { return username; }
  public String getPassword() { return password; }
  public String getExp_date() { return exp_date; }
}
