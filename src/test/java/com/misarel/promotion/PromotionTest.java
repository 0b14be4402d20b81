/*
 * Tests the promotion package: PromotionDownloadService downloading an APK, DC event reporting,
 * and ChannelReader reading channel values from an APK Signing Block. A JDK HttpServer on port
 * 18080 serves a 100000-byte APK in slow 10000-byte chunks and records the query of every DC
 * report. Services are built and started by hand through Robolectric, and the tests poll until the
 * service stops itself. The apk helper assembles test zips with a hand-built signing block.
 */
package com.misarel.promotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.misarel.GameHost;
import com.misarel.android.MetaInfo;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hellolua.MainActivity;
import com.misarel.promotion.sdk.PromotionDownloadService;
import com.misarel.promotion.utils.DC;
import com.misarel.promotion.utils.PackageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * The last byte is marked in start, so a short download fails the byte comparison.
     */
    private final byte[] apk = new byte[100000];
    private final List<String> dcQueries = Collections.synchronizedList(new ArrayList<>());
    private MainActivity activity;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        activity = GameHost.start();
        apk[99999] = 9;
        // DC reports arrive at /dc without the test passing any URL, so the server must listen on
        // this fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // Ten chunks of 10000 bytes with a 30 ms pause after each, about 300 ms in all,
                // leave the service time to post several progress updates.
                for (int i = 0; i < apk.length; i += 10000) {
                    body.write(apk, i, 10000);
                    body.flush();
                    sleep(30);
                }
            }
        });
        server.createContext("/dc", exchange -> {
            dcQueries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Turns InterruptedException into an AssertionError, so the HTTP handler, which may only throw
     * IOException, can pause between chunks.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs create and then onStartCommand with start id 1, because Robolectric does not start
     * services by itself.
     */
    private ServiceController<PromotionDownloadService> runService(Intent intent) {
        ServiceController<PromotionDownloadService> service = Robolectric.buildService(PromotionDownloadService.class, intent);
        service.create().startCommand(0, 1);
        return service;
    }

    @Test
    public void downloadShowsProgressReportsInstallsAndStops() throws Exception {
        List<long[]> progress = new ArrayList<>();
        // Collects each progress broadcast as a {nowSize, totalSize} pair.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(new long[] {intent.getLongExtra("nowSize", 0), intent.getLongExtra("totalSize", 0)});
            }
        }, new IntentFilter("android.intent.action.progress_broadcast"), Context.RECEIVER_EXPORTED);
        File file = new File(activity.getExternalFilesDir(null), "promo.apk");
        // This only records a start request; the next line picks it up and runs the service.
        PromotionDownloadService.startDownloadService(activity, "http://127.0.0.1:18080/app.apk", file.getPath(), "Promo");
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<PromotionDownloadService> service = runService(started);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        List<String> shown = new ArrayList<>();
        // Each round idles the main looper so posted notifications and broadcasts are delivered,
        // then records every notification's title and text, for up to about 5 s.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            sleep(10);
            shadowOf(activity.getMainLooper()).idle();
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // No ".tmp" file is left next to the target once the download is done.
        assertFalse(new File(file.getPath() + ".tmp").exists());
        // At least one progress notification showed the title followed by a two-digit percentage
        // from 10 to 99.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("Promo 下载中：[1-9][0-9]%")));
        shadowOf(activity.getMainLooper()).idle();
        // The last broadcast reports the full size for both fields: 100000 of 100000.
        assertArrayEquals(new long[] {apk.length, apk.length}, progress.get(progress.size() - 1));
        assertTrue(progress.size() > 5);

        // After the download the install screen opens with the APK mime type and a file-provider
        // content uri for the downloaded file.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PackageUtils.APK_TYPE, install.getType());
        assertEquals(Uri.parse("content://com.misarel.AndroidAnimal.ad.fileprovider/external/promo.apk"), install.getData());
        for (int i = 0; i < 200 && dcQueries.isEmpty(); i++) sleep(10);
        // Installing reports an "auto_install" event, with the event name in t1.
        assertTrue(dcQueries.get(0).contains("&t1=auto_install&event=auto_install&"));

        // No server context matches "/missing.apk", so the JDK server answers 404 and the download
        // fails.
        PromotionDownloadService.startDownloadService(activity, "http://127.0.0.1:18080/missing.apk", file.getPath() + "2", "Promo");
        service = runService(shadowOf(activity.getApplication()).getNextStartedService());
        for (int i = 0; i < 300 && !shadowOf(service.get()).isStoppedBySelf(); i++) sleep(10);
        shadowOf(activity.getMainLooper()).idle();
        // A failed download is broadcast with totalSize -1.
        assertEquals(-1, progress.get(progress.size() - 1)[1]);
    }

    @Test
    public void aRestartWithoutAnIntentResumesTheSavedDownload() throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "resumed.apk");
        // The url, file and name saved in the "androidfish_promotion" preferences are what a
        // restart without an intent resumes from.
        activity.getSharedPreferences("androidfish_promotion", Context.MODE_PRIVATE).edit()
                .putString("url", "http://127.0.0.1:18080/app.apk").putString("file", file.getPath())
                .putString("name", "Promo").commit();
        ServiceController<PromotionDownloadService> service = Robolectric.buildService(PromotionDownloadService.class);
        // onStartCommand gets a null intent, as it does when the system restarts a sticky service.
        service.create().get().onStartCommand(null, 0, 1);
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) sleep(10);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void dcEventCarriesTheFieldsAndThePlatformOfThePackage() throws Exception {
        // The package name sets the platform field: this package gives "cnmi", and the one below
        // gives "cnjingping".
        DC.setPlatform("com.misarel.happyfishandroidmi");
        // With false the event name goes into t2; with true, as below, it goes into t1.
        DC.sendToDC("clicked", false);
        for (int i = 0; i < 200 && dcQueries.isEmpty(); i++) sleep(10);
        String query = dcQueries.get(0);
        assertTrue(query, query.startsWith("_ac_type=101&category=promotion_animal&sub_category=download&"
                + "_uniq_key=androidfish_cn_prod&t2=clicked&event=clicked&_user_id=0&platform=cnmi&udid=" + MetaInfo.getUdid()));
        assertTrue(query, query.contains("&package=com.misarel.AndroidAnimal.ad&resolution=" + DC.resolution));
        // The time is URL-encoded as "yyyy-MM-dd+HH%3Amm%3Ass": the space becomes "+" and the
        // colons "%3A".
        assertTrue(query, query.matches(".*&time=\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d&.*"));
        DC.setPlatform("com.tencent.tmgp.happyfishs");
        DC.sendToDC("shown", true);
        for (int i = 0; i < 200 && dcQueries.size() < 2; i++) sleep(10);
        assertTrue(dcQueries.get(1).contains("&t1=shown&event=shown&_user_id=0&platform=cnjingping&"));
    }

    /** A zip with an APK Signing Block holding the pairs (none: a plain zip). */
    private static File apk(Map<Integer, String> pairs) throws Exception {
        // A one-entry zip is written first so that a real central directory and end record exist
        // to splice into.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        ByteBuffer z = ByteBuffer.wrap(zip.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // With no zip comment the end-of-central-directory record is the last 22 bytes. Its offset
        // 16 holds where the central directory starts.
        int eocd = z.capacity() - 22;
        int centralDirectory = z.getInt(eocd + 16);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        if (!pairs.isEmpty()) {
            ByteArrayOutputStream values = new ByteArrayOutputStream();
            for (Map.Entry<Integer, String> pair : pairs.entrySet()) {
                byte[] value = pair.getValue().getBytes(StandardCharsets.UTF_8);
                // Each pair is an 8-byte length that counts the 4-byte id plus the value, followed
                // by the id and then the value.
                values.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(value.length + 4)
                        .putInt(pair.getKey()).array());
                values.write(value);
            }
            // The size field counts everything after the first size: the pairs, the second 8-byte
            // size and the 16-byte magic, hence + 24.
            long size = values.size() + 24;
            byte[] sizeBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(size).array();
            block.write(sizeBytes);
            block.write(values.toByteArray());
            block.write(sizeBytes);
            // The block ends with the "APK Sig Block 42" magic, right before the central
            // directory.
            block.write("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // Inserting the block pushes the central directory back by its length, so the end record's
        // offset is raised to match. An empty map leaves the block empty and the zip unchanged.
        z.putInt(eocd + 16, centralDirectory + block.size());
        File file = File.createTempFile("channel", ".apk");
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // The block goes between the entries and the central directory, which is where signing
            // blocks sit.
            out.write(z.array(), 0, centralDirectory);
            out.write(block.toByteArray());
            out.write(z.array(), centralDirectory, z.capacity() - centralDirectory);
        }
        return file;
    }

    @Test
    public void channelIsReadFromTheApkSigningBlock() throws Exception {
        Map<Integer, String> pairs = new LinkedHashMap<>();
        // Another id is put ahead of the channel pair, so the reader has to skip entries to find
        // it.
        pairs.put(0x7109871a, "signature");
        // The value is cut at its first NUL, so only the text before it is returned.
        pairs.put(ChannelReader.APK_CHANNEL_BLOCK_ID_MT, "huawei\0rest");
        activity.getApplicationInfo().sourceDir = apk(pairs).getPath();
        assertEquals("huawei", ChannelReader.getApkV2ChannelInfo(activity));
        // A value that begins with NUL leaves an empty channel and gives null. A zip with no
        // block, or with only a different id, also gives null.
        assertNull(ChannelReader.getRaw(apk(Map.of(ChannelReader.APK_CHANNEL_BLOCK_ID_MT, "\0x"))));
        assertNull(ChannelReader.getRaw(apk(Map.of())));
        assertNull(ChannelReader.getRaw(apk(Map.of(ChannelReader.APK_CHANNEL_BLOCK_ID, "other"))));

        pairs.clear();
        // The JSON reader takes "hume_channel_id" from the entry under APK_CHANNEL_BLOCK_ID and
        // ignores the other JSON. When only the other id is present and its value is not JSON, it
        // returns an empty string rather than null.
        pairs.put(ChannelReader.APK_CHANNEL_BLOCK_ID_TT, "{\"other\":1}");
        pairs.put(ChannelReader.APK_CHANNEL_BLOCK_ID, "{\"hume_channel_id\":\"777\"}");
        assertEquals("777", ChannelReader.getByteDanceRaw(apk(pairs)));
        assertEquals("", ChannelReader.getByteDanceRaw(apk(Map.of(ChannelReader.APK_CHANNEL_BLOCK_ID_TT, "not json"))));
    }
}
