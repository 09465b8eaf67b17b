package net.jalnero.smgt.sae.router.junos;

/**
 * Holds only a reference to the JunosRouterDriver passed to its constructor.
 */
final class JunosRouterDriver$1 {

    final JunosRouterDriver outer;

    JunosRouterDriver$1(JunosRouterDriver driver) {
        super();
        outer = driver;
    }
}
