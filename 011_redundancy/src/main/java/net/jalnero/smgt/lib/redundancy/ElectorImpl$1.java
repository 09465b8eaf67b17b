/*
 * Holds the ElectorImpl passed in, in a final field.
 */
package net.jalnero.smgt.lib.redundancy;

final class ElectorImpl$1
{

    ElectorImpl$1(ElectorImpl elector)
    {
        super();
        outer = elector;
    }

    final ElectorImpl outer;
}
