/*
 * Resolves this package's MAIN/LAUNCHER activity through the package manager, as a home screen
 * would, and checks that it is LoginActivity with its login button shown. It then starts that
 * activity with the same intent, draws its window into a bitmap and saves it as a PNG.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the app as the launcher does, and writes a screenshot of its first screen to target/screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity is allowed here; with none, get(0) below would throw.
        assertEquals(1, found.size());
        Class<? extends Activity> screen = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, screen);

        // Naming the resolved component keeps the launcher's action and category on the intent the
        // activity receives.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // setup() runs create through resume and makes the window visible, so views are laid out
        // before isShown and getWidth are read.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        View login = activity.findViewById(R.id.login_login_btn);
        assertTrue(login.isShown());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view having
        // been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launcher.png");
        // FileOutputStream does not create folders, so target/screenshots is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
