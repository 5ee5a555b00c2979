// Stand-in for Facebook's link share content (see FacebookShareDialog).
package sharecontent;

public final class LinkShareContent {}
