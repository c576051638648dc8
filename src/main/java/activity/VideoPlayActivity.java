/*
 * Empty Activity subclass with no layout, fields or lifecycle overrides.
 */
package activity;

import android.app.Activity;

public class VideoPlayActivity extends Activity{
}
