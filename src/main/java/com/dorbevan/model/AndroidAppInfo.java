/*
 * Plain data holder whose public fields describe an Android app: supported SDK versions, names,
 * landing, install and store URLs, the update-notification flag, and version code and name.
 */
package com.dorbevan.model;

public class AndroidAppInfo extends BaseModelObject
{
  private static final long   serialVersionUID = 440105096771974235L;

  public int     min_sdk_version;
  public int     max_sdk_version;
  public int     target_sdk_version;
  public String  application_name;
  public String  landing_page_url;
  public String  package_name;
  public boolean send_update_notifications;
  public String  apk_install_url;
  public String  android_market_url;
  public int     version_code;
  public String  version_name;

}
