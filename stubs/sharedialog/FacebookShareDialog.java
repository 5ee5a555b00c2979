// Stand-in for Facebook's share dialog (Facebook sharing is not rebuilt): there is no Facebook app
// on this host, so no content can be shown in the dialog.
package sharedialog;

public final class FacebookShareDialog {
  private FacebookShareDialog() {}

  public static boolean canShow(Class<?> contentType) {
    return false;
  }
}
