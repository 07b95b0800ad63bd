/*
 * Swaps the default ProxySelector for the test class, so every connection the app opens reports
 * its URI first. The selector records the host and answers NO_PROXY, so connections still go
 * direct. After a full start, sign-in and guide download, the recorded set must hold only the
 * local server's host.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sydato.android.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every client of the app (OkHttp 2 and 3, URLConnection) asks the default ProxySelector for the
 * URI it connects to; recording those shows which hosts the app calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    /**
     * Synchronized because clients may ask from background threads; a TreeSet keeps toString
     * sorted, so the string comparison is stable.
     */
    private static final Set<String> HOSTS = Collections.synchronizedSet(new TreeSet<>());
    private static ProxySelector previous;

    @BeforeClass
    public static void recordHosts() {
        // Kept so restore() can put the JVM-wide default back and later test classes are not
        // affected.
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                HOSTS.add(uri.getHost());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @AfterClass
    public static void restore() {
        ProxySelector.setDefault(previous);
    }

    @Test
    public void everyCallGoesToTheSettingsHosts() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        AppDriver.download(101);
        AppDriver.settle();

        assertFalse(HOSTS.isEmpty());
        // Exact string equality means any second host fails the test.
        assertEquals("[127.0.0.1]", HOSTS.toString());
    }
}
