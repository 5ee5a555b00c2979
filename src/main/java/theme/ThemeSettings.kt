package theme

import android.app.Activity

/** The theme settings of a screen, kept with the screen that owns them. */
class ThemeSettings(val activity: Activity)
