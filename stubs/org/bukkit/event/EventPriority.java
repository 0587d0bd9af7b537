// Stand-in for the server's API: the order of event handlers (only one is used here).
package org.bukkit.event;

public enum EventPriority { NORMAL }
