package platform;

/**
 * Chooses the implementation by platform level.
 */
public class PlatformStrategyFactory extends n8.b_2 {

    @Override
    public final t8.a_2 b() {
        final Integer sdkInt = o8.a_2.a;

        // Below SDK 34 the fallback implementation is used
        if (sdkInt != null && sdkInt < 34) {
            return new t8.b_2();
        } else {
            return new u8.a_2();
        }
    }
}
