/*
 * Checks that AdLoader hands each ad to its callback on a thread other than the test's, keeps the
 * most recent ad for each placement id, and creates a new ad on every load. Three loads are
 * started, and a latch waits for all three callbacks before the filled lists are compared with
 * getLoadedAd.
 */
package ads.loader;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ad.FullScreenAd;
import ad.NativeAd;
import base.AdConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The ad loader: load ads for two placement ids, get each back by its id; a later load replaces. */
public class AdLoaderTest {

    @Test
    public void loadsAdsByPlacementIdOffCallerThreadAndLaterLoadReplaces() throws Exception {
        AdLoader loader = new AdLoader(new AdConfig("gifmaker"));
        // Counts one full-screen load plus two native loads.
        CountDownLatch loaded = new CountDownLatch(3);
        List<Object> ads = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();

        loader.loadFullScreenAd(null, loader.createRequest("interstitial"), (FullScreenAd ad) -> {
            ads.add(ad);
            threads.add(Thread.currentThread());
            loaded.countDown();
        });
        for (int i = 0; i < 2; i++) {
            loader.loadNativeAd(null, loader.createRequest("feed"), (NativeAd ad) -> {
                ads.add(ad);
                threads.add(Thread.currentThread());
                loaded.countDown();
            });
        }
        // Fails the test if any callback has not fired within five seconds.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        // The indexes assume that the callbacks arrive in the order the loads were started.
        assertSame(ads.get(0), loader.getLoadedAd("interstitial"));
        // The two feed loads give different ads, and the second one replaces the first under the
        // same id.
        assertNotSame(ads.get(1), ads.get(2));
        assertSame(ads.get(2), loader.getLoadedAd("feed"));
        assertTrue(!threads.contains(Thread.currentThread()));
    }
}
