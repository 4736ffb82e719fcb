// Stand-in for the Bukkit API: a section of a configuration.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	/** Stand-in: the section's own keys only, whatever deep asks for. */
	Set<String> getKeys(boolean deep);
}
