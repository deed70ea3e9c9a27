/*
 * Builds whichever activity the manifest's launcher intent names and prints its title, class and
 * requested permissions. It then walks the pager's visible view tree, printing one line per view.
 */
package com.syrafen.drivesafely;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, played by Robolectric: starts the manifest's launcher activity as Android
 * would and prints what the screen shows. Run it with: mvn test -Dtest=Start
 */
@RunWith(DeviceRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity the manifest declares, so a change there is followed
        // here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println("asks for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Lets the pager create its page fragments, so their views are there to print.
        ShadowLooper.idleMainLooper();
        print(activity.findViewById(R.id.pager), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Printed as " #" plus the resource entry name, such as " #sw_main"; views without an id
        // get nothing.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Checkboxes, switches and radio buttons show [on] or [off].
        String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        Class<?> type = view.getClass();
        // Anonymous classes have an empty simple name, so the named superclass is printed instead:
        // the stub map's surface prints as FrameLayout.
        while (type.isAnonymousClass())
            type = type.getSuperclass();
        System.out.println(indent + type.getSimpleName() + id + text + state);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
