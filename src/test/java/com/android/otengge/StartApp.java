/*
 * Walks the launch path the way a device would, from the launcher activity resolved from the
 * manifest to whatever screen the splash starts, with CatalogServer answering every HTTP request.
 * After waiting for image requests to reach the server, it reads the tab labels, the title bar and
 * each visible product cell into one text report. It then draws the decor view into a bitmap.
 */
package com.android.otengge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import catalog.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric with the catalog site stand-in as the HTTP
 * proxy, lets the splash pass, then prints what the main screen shows and saves it as
 * target/main-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // start() sets http.proxyHost and http.proxyPort, so the app's http URLs reach this server
        // unchanged.
        CatalogServer server = new CatalogServer(CatalogServer.DATA);
        server.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching MAIN and LAUNCHER in this package; get(0) throws if the
        // manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup() takes the activity through create, start and resume, so the splash begins its
        // work here.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        AppTestCase.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built with the splash's own intent, so any extras it set reach the main screen.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ListView list = main.findViewById(R.id.product_list);
        // Four or more .jpg requests mean images have started loading; the sleep then leaves time
        // for them to arrive and be set on their views.
        AppTestCase.waitFor(() -> server.requests().stream().filter(r -> r.endsWith(".jpg")).count() >= 4);
        Thread.sleep(500);
        AppTestCase.waitFor(() -> true);

        StringBuilder out = new StringBuilder("Tabs:");
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            String name = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_textview)).getText().toString();
            // The current tab is bracketed, e.g. tabs A, B, C with index 1 current give "Tabs: A
            // [B] C".
            out.append(i == tabHost.getCurrentTab() ? " [" + name + "]" : " " + name);
        }
        View titleBar = main.getActionBar().getCustomView();
        out.append("\nTitle: ").append(((TextView) titleBar.findViewById(R.id.title_logo_middle)).getText())
                .append(" / ").append(((TextView) titleBar.findViewById(R.id.title_name)).getText()).append("\nProducts:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, and each
            // row holds up to two cells.
            View row = list.getAdapter().getView(i, null, list);
            for (int cell : new int[] {R.id.product_one, R.id.product_two}) {
                View item = row.findViewById(cell);
                // Cells missing from the row or not visible are left out of the report.
                if (item != null && item.getVisibility() == View.VISIBLE) {
                    out.append("\n  ").append(((TextView) item.findViewById(R.id.product_title)).getText())
                            .append("  ").append(((TextView) item.findViewById(R.id.product_price)).getText())
                            .append(item.findViewById(R.id.product_state).getVisibility() == View.VISIBLE ? "  new" : "");
                }
            }
        }
        System.out.println(out);

        View window = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Window saved as target/main-screen.png");
        server.stop();
    }
}
