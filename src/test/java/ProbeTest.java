import org.junit.Test;

public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Phone.start();
        System.out.println("midlet " + GameMidlet.midlet);
        for (int i = 0; i < 12; i++) {
            System.out.println("current " + Phone.current() + " screen " + GameMidlet.getCurrent());
            Thread.sleep(500);
        }
        System.out.println("tank " + Assets.getTankImage());
    }
}
