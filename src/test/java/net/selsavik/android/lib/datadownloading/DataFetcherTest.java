package net.selsavik.android.lib.datadownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.Await;
import de.meldalio.fuelcompanion.model.Fuels;
import de.meldalio.fuelcompanion.remoting.WebService;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bundled download library: memory and disk cache, forced refresh, failed-download back-off, XML parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataFetcherTest {
  private static final String FUELS =
      "<fuels><fuel kind=\"Diesel\" price=\"1.659\" timestamp=\"1700000000\"/><fuel kind=\"Super\" price=\"1.799\"/></fuels>";
  private final AtomicInteger hits = new AtomicInteger();
  private volatile int status = 200;
  private HttpServer server;
  private DataFetcher fetcher;
  private WebService webService;

  @Before
  public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      hits.incrementAndGet();
      byte[] body = FUELS.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/cxml");
      ex.sendResponseHeaders(status, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    fetcher = new DefaultDataFetcherFactory(RuntimeEnvironment.getApplication(), base).createFetcher();
    webService = new WebService(base, fetcher, fetcher);
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private Fuels fuels(boolean forceRefresh) {
    Await.Answer<Fuels> answer = new Await.Answer<>();
    webService.fuelsRequest().forceRefresh(forceRefresh).fetch(answer);
    return answer.get();
  }

  @Test
  public void repeatIsAnsweredFromCachesAndForcedRefreshDownloads() {
    Fuels first = fuels(false);
    assertEquals(2, first.getFuels().size());
    assertEquals("Diesel", first.getFuels().get(0).getKind());
    assertEquals(1.659f, first.getFuels().get(0).getPrice(), 1e-6);
    assertEquals(2, fuels(false).getFuels().size());
    fetcher.getMemoryCache().clear();
    assertEquals(2, fuels(false).getFuels().size());
    assertEquals(1, hits.get());
    assertEquals(2, fuels(true).getFuels().size());
    assertEquals(2, hits.get());
  }

  private CommunicationEvent fetch(Long cacheInterval) {
    AtomicReference<CommunicationEvent> event = new AtomicReference<>();
    DownloadParameters params = fetcher.builder("fuels.xml", "id")
        .setTargetClass(Fuels.class).setListener((id, e) -> event.set(e)).createGetParams();
    if (cacheInterval != null) params.addParameter("Memory Cache Interval", cacheInterval);
    fetcher.fetchData(params);
    Await.until(() -> event.get() != null);
    return event.get();
  }

  @Test
  public void failedDownloadIsHeldOffUntilForcedRefresh() {
    status = 500;
    assertFalse(CommunicationEvent.isUsable(fetch(null)));
    status = 200;
    assertFalse(CommunicationEvent.isUsable(fetch(null)));
    assertEquals(1, hits.get());
    assertTrue(CommunicationEvent.isUsable(fetch(DataFetcher.FORCE_REFRESH), Fuels.class));
    assertEquals(2, hits.get());
  }
}
