// Stand-in for Lottie's com.airbnb.lottie.LottieDrawable: only the repeat constant.
package com.airbnb.lottie;

public class LottieDrawable {

    /** Repeat count that repeats forever. */
    public static final int INFINITE = -1;
}
