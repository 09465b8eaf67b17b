package net.jalnero.smgt.sae.radius;

final class RadiusPeerGroup$1
{
  /**
   * The enclosing group; this class holds no other state.
   */
  final RadiusPeerGroup outer;

  RadiusPeerGroup$1 (RadiusPeerGroup this$0)
  {
    outer = this$0;
  }
}
