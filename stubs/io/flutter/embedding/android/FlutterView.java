// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterView: the view a Flutter
// container puts in its content; Dart draws nothing here, so it is a plain FrameLayout.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {

    public FlutterView(Context context) {
        super(context);
    }
}
