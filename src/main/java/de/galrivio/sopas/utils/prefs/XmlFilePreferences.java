/*
 * Keeps preferences as an in-memory tree of nodes, each holding string entries and named children,
 * and reads and writes the whole tree as one XML document through an XmlPull parser and
 * serializer. A root is given a store file, and if that file exists its contents are parsed into
 * entries and child nodes. Child nodes are created either while parsing or on demand when a path
 * is looked up. Typed getters and putters convert values to and from strings. Each put and each
 * child add or removal notifies the listeners registered on that node, and writing always starts
 * from the root, so flushing any node saves the entire tree.
 */
package de.galrivio.sopas.utils.prefs;

import de.galrivio.sopas.utils.Base64;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeEvent;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlFilePreferences extends Preferences {

    private static final Logger LOG = Logger.getLogger(XmlFilePreferences.class.getName());

    /**
     * Shared roots, built lazily on first request by getSystemRoot and getUserRoot and dropped
     * again by renew.
     */
    private static XmlFilePreferences ms_systemRoot;
    private static XmlFilePreferences ms_userRoot;

    /**
     * Directory for the user store file; it is read only when the user root is built, so a later
     * change affects only roots built after it.
     */
    private static File ms_userStorePath = new File(System.getProperty("user.home"));

    /**
     * File the tree is loaded from and flushed to; only roots get it through setStore, while child
     * nodes leave it null and flush through their root.
     */
    private File m_store;

    public static final String XML_ENCODING = "UTF-8";

    /**
     * Child nodes keyed by name; adding a second child with the same name replaces the first in
     * this map.
     */
    private final Map<String, XmlFilePreferences> m_children = new HashMap<String, XmlFilePreferences>(0);
    private final Map<String, String> m_entries = new HashMap<String, String>(0);

    private final List<NodeChangeListener> m_nodeListener = new ArrayList<>(0);
    private final List<PreferenceChangeListener> m_prefListener = new ArrayList<>(0);

    /**
     * User or system flag, fixed for a root and copied from the parent for every child.
     */
    private final boolean m_bUser;
    private final XmlFilePreferences m_parent;
    private final String m_strName;
    

    /**
     * Creating a child registers it with its parent at once, so the parent's node-change listeners
     * fire during construction, including while a file is being parsed.
     */
    private XmlFilePreferences(final XmlFilePreferences parent, final String strName) {
        m_parent = parent;
        m_strName = strName;
        m_bUser = parent != null && parent.m_bUser;
        if (parent != null) {
            parent.addChild(strName, this);
        }
    }

    /**
     * Root constructor: no parent and a null name, which absolutePath skips and serializePrefs
     * turns into a root element.
     */
    private XmlFilePreferences(final boolean bUser) {
        m_parent = null;
        m_strName = null;
        m_bUser = bUser;
    }

    private void addChild(final String name, final XmlFilePreferences child) {
        m_children.put(name, child);
        final NodeChangeEvent nce = new NodeChangeEvent(this, child);
        // Listeners are copied to an array first, so a listener may add or remove listeners during
        // the callback without disturbing the loop.
        final NodeChangeListener[] listeners = getNodeChangeListeners();
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].childAdded(nce);
        }
    }

    private void removeChild(final XmlFilePreferences child) {
        m_children.remove(child.m_strName);
        final NodeChangeEvent nce = new NodeChangeEvent(this, child);
        final NodeChangeListener[] listeners = getNodeChangeListeners();
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].childRemoved(nce);
        }
    }

    /**
     * Expects the parser on the start tag of a root or node element whose first child is a map of
     * empty entry elements, followed by nested node elements, which is the layout serializePrefs
     * writes. The first loop reads each entry's start tag and then skips its end tag, stopping at
     * the map's end tag. The second loop builds one child per node element, and each recursive
     * call returns after consuming that node's own end tag. The loop ends on this element's end
     * tag, leaving the parser there for the caller.
     */
    private void parsePrefs(final XmlPullParser xpp) throws XmlPullParserException, IOException {

        // <map> with its <entry> elements
        xpp.nextTag();
        while (xpp.nextTag() == XmlPullParser.START_TAG) {
            m_entries.put(xpp.getAttributeValue(null, "name"), xpp.getAttributeValue(null, "value"));
            xpp.nextTag();
        }

        // nested <node> elements
        while (xpp.nextTag() == XmlPullParser.START_TAG) {
            new XmlFilePreferences(this, xpp.getAttributeValue(null, "name")).parsePrefs(xpp);
        }
    }

    /**
     * Any tag order other than the expected layout makes nextTag throw, and entries parsed before
     * the error stay in the tree.
     */
    private void load(final InputStream input) throws XmlPullParserException, IOException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        final XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(input, XML_ENCODING);

        // skip <preferences> and <root>
        xpp.nextTag();
        // After this second step the parser sits on the root start tag, which is where parsePrefs
        // expects to begin.
        xpp.nextTag();

        parsePrefs(xpp);
    }

    /**
     * Writes this node as a root element carrying the user or system type, or as a node element
     * carrying its name, followed by a map of its entries. Entry order follows the HashMap, so it
     * can differ between saves of the same data. With subtree true, children are written
     * recursively inside this element, which is the nesting parsePrefs reads back.
     */
    private void serializePrefs(final XmlSerializer out, final boolean subtree) throws IOException {
        if (m_parent == null) {
            out.startTag(null, "root");
            out.attribute(null, "type", m_bUser ? "user" : "system");
        } else {
            out.startTag(null, "node");
            out.attribute(null, "name", m_strName);
        }

        out.startTag(null, "map");
        for (final Map.Entry<String, String> me : m_entries.entrySet()) {
            out.startTag(null, "entry");
            out.attribute(null, "name", me.getKey());
            out.attribute(null, "value", me.getValue());
            out.endTag(null, "entry");
        }
        out.endTag(null, "map");

        if (subtree) {
            for (final XmlFilePreferences pref : m_children.values()) {
                pref.serializePrefs(out, subtree);
            }
        }

        if (m_parent == null) {
            out.endTag(null, "root");
        } else {
            out.endTag(null, "node");
        }
    }

    /**
     * Wraps the node output in a preferences element inside a UTF-8, standalone, indented
     * document; a new serializer is created for each call.
     */
    private void save(final OutputStream output, boolean subTree) throws XmlPullParserException, IOException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        final XmlSerializer out = factory.newSerializer();
        out.setOutput(output, XML_ENCODING);
        out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true); //$NON-NLS-1$
        out.startDocument(XML_ENCODING, true);

        out.startTag(null, "preferences");

        serializePrefs(out, subTree);

        out.endTag(null, "preferences");
        out.endDocument();
    }

    /**
     * Reading errors are logged and not thrown, so a damaged file leaves a root holding whatever
     * was parsed before the failure, and a missing file leaves it empty. m_store is set even when
     * loading fails, so a later flush writes over that file.
     */
    private void setStore(final File xmlFile) {

        m_store = xmlFile;

        if (m_store.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(m_store);
                load(is);
            } catch (final Exception e) {
                LOG.log(Level.WARNING, "Failed to load preferences from file.", e);
            } finally {
                Safely.close(is);
            }
        }
    }

    @Override
    public void put(final String key, final String value) {
        // A null value removes the key, yet listeners still receive an event whose new value is
        // null.
        if (value != null) {
            m_entries.put(key, value);
        } else {
            m_entries.remove(key);
        }

        final PreferenceChangeEvent pce = new PreferenceChangeEvent(this, key, value);
        final PreferenceChangeListener[] listeners = getPreferencesListeners();

        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].preferenceChange(pce);
        }
    }

    @Override
    public String get(final String key, final String def) {
        final Object obj = m_entries.get(key);
        return obj != null ? obj.toString() : def;
    }

    @Override
    public void remove(final String key) {
        final XmlFilePreferences pref = m_children.get(key);
        if (pref != null) {
            pref.m_parent.removeChild(pref);
        }
        m_entries.remove(key);
    }

    @Override
    public void clear() throws BackingStoreException {
        // Clears entries only; child nodes stay in place and no listener is called.
        m_entries.clear();
    }

    @Override
    public void putInt(final String key, final int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public int getInt(final String key, final int def) {
        // Text that is not a decimal int, such as "12abc" or "3000000000" (beyond the int range),
        // falls back to def.
        final String value = this.get(key, null);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (final NumberFormatException e) {
                // not a valid integer, fall back to the default
            }
        }
        return def;
    }

    @Override
    public void putLong(final String key, final long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public long getLong(final String key, final long def) {
        final String value = this.get(key, null);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (final NumberFormatException e) {
                // not a valid long, fall back to the default
            }
        }
        return def;
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        put(key, String.valueOf(value));
    }

    @Override
    public boolean getBoolean(final String key, final boolean def) {
        final String value = this.get(key, null);
        if (value != null) {
            // Unlike the numeric getters, any stored value other than "true" in any letter case
            // yields false rather than def.
            return Boolean.parseBoolean(value);
        }
        return def;
    }

    @Override
    public void putFloat(final String key, final float value) {
        put(key, String.valueOf(value));
    }

    @Override
    public float getFloat(final String key, final float def) {
        final String value = this.get(key, null);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (final NumberFormatException e) {
                // not a valid float, fall back to the default
            }
        }
        return def;
    }

    @Override
    public void putDouble(final String key, final double value) {
        put(key, String.valueOf(value));
    }

    @Override
    public double getDouble(final String key, final double def) {
        final String value = this.get(key, null);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (final NumberFormatException e) {
                // not a valid double, fall back to the default
            }
        }
        return def;
    }

    @Override
    public void putByteArray(final String key, final byte[] value) {
        // Bytes are kept as Base64 text, so getByteArray decodes them with the same Base64 helper.
        put(key, Base64.byteArrayToBase64(value));
    }

    @Override
    public byte[] getByteArray(final String key, final byte[] def) {
        final String value = get(key, null);
        if (value != null) {
            try {
                return Base64.base64ToByteArray(value);
            } catch (final IllegalArgumentException e) {
                // invalid Base64, fall back to the default
            }
        }
        return def;
    }

    @Override
    public String[] keys() throws BackingStoreException {
        // The returned array is a copy, so later changes to the entries do not alter it.
        final Set<String> keys = m_entries.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public String[] childrenNames() throws BackingStoreException {
        final Set<String> keys = m_children.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public Preferences parent() {
        return m_parent;
    }

    /**
     * Walks parent links up to the node with no parent; absolute paths and flush both start there.
     */
    private XmlFilePreferences getRoot() {
        XmlFilePreferences root = this;
        while (root.m_parent != null) {
            root = root.m_parent;
        }
        return root;
    }

    /**
     * Resolves one segment of path starting at offset and recurses for the rest, creating missing
     * children only when add is true and otherwise returning null. An empty segment returns this
     * node, so "/" from the root or a trailing slash as in "a/" stops at the current node.
     * Example: "a/b" at offset 0 finds '/' at 1 and takes child a, then recurses at offset 2,
     * where no further slash is found, and child b is returned.
     */
    private XmlFilePreferences getNode(final String path, int offset, final boolean add) {
        final int child_index = path.indexOf("/", offset);

        final String name;
        if (child_index == -1) {
            name = path.substring(offset);
        } else {
            name = path.substring(offset, child_index);
        }

        if ("".equals(name)) {
            return this;
        }

        XmlFilePreferences child = m_children.get(name);
        if (child == null) {
            if (!add)
                return null;
            child = new XmlFilePreferences(this, name);
        }

        if (child_index == -1) {
            return child;
        } else {
            return child.getNode(path, child_index + 1, add);
        }
    }

    @Override
    public Preferences node(final String path) {
        // A leading slash makes the path absolute: resolution starts at the root and skips that
        // slash, so "/" alone returns the root.
        if (path.length() > 0 && path.charAt(0) == '/') {
            return getRoot().getNode(path, 1, true);
        } else {
            return getNode(path, 0, true);
        }
    }

    @Override
    public boolean nodeExists(final String path) throws BackingStoreException {
        // Same lookup as node but with add false, so checking a path never creates nodes.
        if (path.length() > 0 && path.charAt(0) == '/') {
            return getRoot().getNode(path, 1, false) != null;
        } else {
            return getNode(path, 0, false) != null;
        }
    }

    @Override
    public void removeNode() throws BackingStoreException {
        // A root has no parent and is left in place; a child is only unlinked from its parent and
        // keeps its own entries and children.
        if (m_parent != null) {
            m_parent.removeChild(this);
        }
    }

    @Override
    public String name() {
        return m_strName;
    }

    @Override
    public String absolutePath() {
        // Builds the path from this node upward, prepending each name and adding a separator
        // before every name but the first; the unnamed root adds nothing. For node b under a under
        // the root this gives "b", then "a/b", and the leading slash then gives "/a/b"; the root
        // itself yields "/".
        final StringBuffer path = new StringBuffer();
        XmlFilePreferences pref = this;
        while (pref != null) {
            if (pref.m_strName != null) {
                if (path.length() > 0) {
                    path.insert(0, '/');
                }
                path.insert(0, pref.m_strName);
            }
            pref = pref.m_parent;
        }
        path.insert(0, "/");
        return path.toString();
    }

    @Override
    public boolean isUserNode() {
        return m_bUser;
    }

    @Override
    public String toString() {
        return (m_bUser ? "User" : "System") + "Preferences node: " + absolutePath();
    }

    @Override
    public void flush() throws BackingStoreException {
        FileOutputStream os = null;
        try {
            // Writes the whole tree to the root's store file no matter which node this is called
            // on; any failure is rethrown as BackingStoreException.
            final XmlFilePreferences root = getRoot();
            os = new FileOutputStream(root.m_store);
            root.save(os, true);
        } catch (final Exception e) {
            throw new BackingStoreException(e);
        } finally {
            Safely.close(os);
        }
    }

    /**
     * Writes the whole tree from the root to a caller-supplied stream and passes parser and I/O
     * errors through unwrapped.
     */
    public void flush(FileOutputStream os) throws XmlPullParserException, IOException {
        getRoot().save(os, true);
    }

    @Override
    public void sync() throws BackingStoreException {
        // Only writes the tree out; the file is not read back, so changes made to it elsewhere are
        // not picked up.
        flush();
    }

    @Override
    public void addPreferenceChangeListener(final PreferenceChangeListener listener) {
        m_prefListener.add(listener);
    }

    @Override
    public void removePreferenceChangeListener(final PreferenceChangeListener listener) {
        m_prefListener.remove(listener);
    }

    /**
     * A copy, so notification loops are unaffected by listeners changing the list.
     */
    private PreferenceChangeListener[] getPreferencesListeners() {
        return m_prefListener.toArray(new PreferenceChangeListener[0]);
    }

    @Override
    public void addNodeChangeListener(final NodeChangeListener listener) {
        m_nodeListener.add(listener);
    }


    @Override
    public void removeNodeChangeListener(final NodeChangeListener listener) {
        m_nodeListener.remove(listener);
    }

    private NodeChangeListener[] getNodeChangeListeners() {
        return m_nodeListener.toArray(new NodeChangeListener[0]);
    }

    @Override
    public void exportNode(OutputStream os) throws IOException, BackingStoreException {
        try {
            // Only this node's element and its entries are written, without its children.
            save(os, false);
        } catch (final Exception e) {
            throw new BackingStoreException(e);
        }
    }

    @Override
    public void exportSubtree(OutputStream os) throws IOException, BackingStoreException {
        try {
            save(os, true);
        } catch (final Exception e) {
            throw new BackingStoreException(e);
        }
    }

    private static void initSystemRoot() {
        // The system store file is placed in the working directory as it is at first access.
        final File store = new File(System.getProperty("user.dir"), "system_prefs.xml");
        ms_systemRoot = new XmlFilePreferences(false);
        ms_systemRoot.setStore(store);
    }

    static Preferences getSystemRoot() {
        // The first caller builds and loads the root, and later callers reuse it until renew
        // clears it.
        if (ms_systemRoot == null) {
            initSystemRoot();
        }
        return ms_systemRoot;
    }

    private static void initUserRoot() {
        ms_userRoot = new XmlFilePreferences(true);
        ms_userRoot.setStore(new File(ms_userStorePath, "user_prefs.xml"));
    }

    static Preferences getUserRoot() {
        if (ms_userRoot == null) {
            initUserRoot();
        }
        return ms_userRoot;
    }

    public static XmlFilePreferences getCustomRoot(InputStream is) throws XmlPullParserException, IOException {
        return getCustomRoot(is, false);
    }

    /**
     * Builds a root from a stream without a store file; parse errors propagate to the caller,
     * unlike setStore, which logs them.
     */
    public static XmlFilePreferences getCustomRoot(InputStream is, boolean bUser) throws XmlPullParserException, IOException {
        XmlFilePreferences root = new XmlFilePreferences(bUser);
        root.load(is);
        return root;
    }

    /**
     * Dropping both roots makes the next getSystemRoot or getUserRoot build fresh trees from the
     * files on disk, while nodes obtained from the old trees stay attached only to those old
     * trees.
     */
    static void renew() {
        ms_userRoot = null;
        ms_systemRoot = null;
    }

    /**
     * Takes effect at the next build of the user root, for example after renew.
     */
    public static void setUserStorePath(File path) {
        ms_userStorePath = path;
    }
}
