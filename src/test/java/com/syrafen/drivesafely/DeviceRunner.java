/*
 * A JUnit runner that changes only Robolectric's sandbox class loader; each test class selects it
 * with @RunWith.
 */
package com.syrafen.drivesafely;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stands in for a device of the app's era: Robolectric with the app's own ITelephony, which still
 * has endCall(), in place of the framework's SDK 35 copy, and the app's code on Robolectric's
 * clock, as a device's clock that tests can move on. PhoneService plays the phone service.
 */
public class DeviceRunner extends RobolectricTestRunner {
    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquireClass loads ITelephony from the normal classpath, so this project's copy is
        // used instead of the SDK's. Instrumenting the app package routes its clock calls, such as
        // System.currentTimeMillis, to Robolectric's clock.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .addInstrumentedPackage("com.syrafen.drivesafely").build();
    }
}
