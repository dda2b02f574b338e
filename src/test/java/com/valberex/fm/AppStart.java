package com.valberex.fm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberex.fm.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as its users see it (README): from the launcher to the home screen, against
 * the replacement server. Prints what the home screen shows and saves a screenshot to
 * target/home.png. Surefire runs it only when named: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = startApp();
		// The home screen loads its news and the running matches on its own.
		waitFor(() -> ((TextView) home.findViewById(R.id.text_title)).getText().length() > 0
				&& home.findViewById(R.id.linear_current_matches).getVisibility() == View.VISIBLE);
		View root = home.getWindow().getDecorView();
		print(root, "");

		// The config uses mdpi, where 1 dp is 1 px, so the 1280 x 800 dp screen is measured and
		// laid out as 1280 x 800 px.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent grows only beneath views with an id, so layout wrappers without one
				// do not deepen the print.
				print(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
			}
		}
	}
}
