package net.jalnero.smgt.lib.util;

//synthetic helper class
final class SAEObjectXMLHelper$1
{
}
