/*
 * Runs the app under Robolectric as its launcher would, with the stub servers and mail server
 * already started by Host.start. The splash screen is built from the package's launch intent, and
 * the intent it starts is reused to build the main screen. The run then waits for the article list
 * to reach 60 rows and for a temperature to appear, prints the visible texts, and draws the window
 * into a PNG file.
 */
package host;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ba.cysazo.activities.MainActivity;
import ba.cysazo.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import radio.big.bitlab.bigradio.R;

/**
 * The start command (README): launches the app as Android would, against the servers of stubs/,
 * prints the texts of the home screen and writes a picture of it to target/start/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // A one-element array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // The intent is kept as soon as one is seen, because the condition is checked again on
        // every turn of the wait loop.
        if (!Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null)) {
            throw new AssertionError("the splash screen started nothing");
        }
        Host.waitFor(splash::isFinishing);
        System.out.println("Splash handed over to " + next[0].getComponent().getClassName());

        // Building the main screen from the splash's own intent passes on whatever extras the
        // splash put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // The home is loaded when its last section (the magazine) has arrived.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 60);
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.temperature)).length() > 0);

        View decor = main.getWindow().getDecorView();
        System.out.println("Home: " + list.getAdapter().getItemCount() + " articles. Texts on the screen:");
        printTexts(decor);

        // The decor view has a real width and height only after setup() has laid the window out,
        // and a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png");
        // Creates target/start when it is missing; a directory that already exists is left as it
        // is.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    /**
     * Walks the view tree depth-first, so texts print in layout order, parents before children.
     */
    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a visible child inside a hidden parent is
        // skipped.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
