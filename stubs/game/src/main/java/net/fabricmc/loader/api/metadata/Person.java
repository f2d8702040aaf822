// Stand-in for an author or contributor named in a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public record Person(String getName) {
}
