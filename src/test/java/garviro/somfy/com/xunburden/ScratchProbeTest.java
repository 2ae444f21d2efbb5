package garviro.somfy.com.xunburden;

import static garviro.somfy.com.xunburden.MyActivityScreensTest.*;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
	@Before
	public void newProcess() throws Exception {
		new MyActivityScreensTest().newProcess();
	}

	@Test
	public void probe() {
		seed("u","x","m",1,0);
		MyActivity activity = start();
		ViewPager vp = (ViewPager) row(list(activity), 0).findViewById(R.id.vp);
		System.out.println("PROBE first vp children=" + vp.getChildCount() + " h=" + vp.getHeight());
		pickSection(activity, 1);
		pickSection(activity, 0);
		vp = (ViewPager) row(list(activity), 0).findViewById(R.id.vp);
		System.out.println("PROBE revisit vp children=" + vp.getChildCount() + " frags=" + activity.getSupportFragmentManager().getFragments());
		pickSection(activity, 1);
		activity.findViewById(R.id.tvExit).performClick();
		idle();
		System.out.println("PROBE after logout title=" + title(activity) + " pop=" + activity.getPop());
		pickSection(activity, 1);
		System.out.println("PROBE pick centre after logout top=" + activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}
}
