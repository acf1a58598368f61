package com.zallatia.chuangforagent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (see README): the stand-in server, then the app from its launcher under Robolectric on
 * a phone-like device; saves a picture of the screen reached. With -Dstart.user=user@AGENCY and
 * -Dstart.password=... it signs in through the login screen and saves the main screen.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        AppHost.phone();
        Activity screen = AppHost.launch().get();
        save(screen, "login.png");
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            MainActivity main = AppHost.login(screen, user, System.getProperty("start.password", ""));
            if (main == null) {
                System.out.println("Sign-in refused: " + ShadowToast.getTextOfLatestToast());
                save(screen, "login.png");
            } else {
                screen = main;
                save(main, "main.png");
            }
        }
        System.out.println("Reached " + screen.getClass().getSimpleName());
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.dir", "target/start"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
