/*
 * Permission name strings for cloud-messaging, ADM message receipt and a private permission, all
 * sharing one package prefix.
 */
package tv.wizzard.podcastapp;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.exampleshow.android.exampleshow619.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.exampleshow.android.exampleshow619.permission.RECEIVE_ADM_MESSAGE";
    public static final String PRIVATE = "com.exampleshow.android.exampleshow619.PRIVATE";
  }
}
