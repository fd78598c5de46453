/*
 * Pairs an int tag with a value. EngineProvider's Runner keeps its engine in one with tag 0, and
 * the tests pass results in them.
 */
package shared;

/**
 * A value kept together with a tag that tells its owner what the value is.
 */
public final class TaggedHolder {
    public final int tag;
    public final Object value;

    public TaggedHolder(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
