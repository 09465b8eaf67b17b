package net.jalnero.smgt.sae.router.junos.state;

/**
 * Holds only a reference to its JunosStateManager and has no other state or behavior.
 */
final class JunosStateManager$1 {
  final JunosStateManager outer;

  JunosStateManager$1(JunosStateManager outer) {
    this.outer = outer;
  }
}
