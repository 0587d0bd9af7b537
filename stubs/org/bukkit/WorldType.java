// Stand-in for the server's API: how a world's terrain is made (none is made here).
package org.bukkit;

public enum WorldType { NORMAL, FLAT }
