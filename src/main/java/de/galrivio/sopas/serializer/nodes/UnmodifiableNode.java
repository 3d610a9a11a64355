/*
 * Presents a wrapped internal node as read-only: every setter, setParent and getListenerSupport
 * throw UnsupportedOperationException, and every getter and type predicate forwards to the wrapped
 * node. Navigation through getChild, getChildren and getParent wraps each node it returns in a new
 * UnmodifiableNode, so the read-only view carries over to every node reached from it. Attribute
 * objects and value objects are handed out exactly as the wrapped node returns them. Hashing and
 * equality forward to the wrapped node, and getDelegate exposes it so Util.resolveDelegate can
 * unwrap it.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.ArrayList;
import java.util.List;

final class UnmodifiableNode implements IInternalNode, IDelegator, Cloneable {

    // ------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------

    private final IInternalNode m_delegate;

    // ------------------------------------------------------------------------------------
    // INITIALISATION
    // ------------------------------------------------------------------------------------

    UnmodifiableNode(final IInternalNode a_delegate) {
        // No null check is made; a null delegate fails on the first forwarding call.
        this.m_delegate = a_delegate;
    }

    // ------------------------------------------------------------------------------------
    // IMPLEMENTATION
    // ------------------------------------------------------------------------------------

    @Override
    public void setArrayLength(final int p_length) throws DAInvalidValueException, DAInvalidTypeException {
        // Resizing an array counts as a change and is refused like the value setters.
        throw new UnsupportedOperationException();
    }
    @Override
    public void setBoolean(final boolean p_value) throws DAInvalidTypeException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setChoice(final IDAChoice p_value) throws DAInvalidTypeException, DAInvalidValueException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setNumber(final Number p_value) throws DAInvalidTypeException, DAInvalidValueException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setString(final String p_value) throws DAInvalidTypeException, DAInvalidValueException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setValue(final Object p_value) throws DAInvalidTypeException, DAInvalidValueException {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setParent(final IInternalNode p_parent) {
        // Reparenting is refused; clone returns this same wrapper, so no copy ever needs a new
        // parent.
        throw new UnsupportedOperationException();
    }
    @Override
    public NodeListenerSupport getListenerSupport() {
        // Throwing here means no listener can be registered through this view.
        throw new UnsupportedOperationException();
    }


    @Override
    public IDANode getChild(final String p_path) throws DAInvalidPathException, DAInvalidTypeException {
        // The delegate's result is cast to IInternalNode, so a child of any other type fails with
        // ClassCastException. Each call builds a new wrapper, so two lookups of one child return
        // distinct objects.
        return new UnmodifiableNode((IInternalNode) this.m_delegate.getChild(p_path));
    }
    @Override
    public IDANode getChild(final String[] p_path) throws DAInvalidPathException, DAInvalidTypeException {
        return new UnmodifiableNode((IInternalNode) this.m_delegate.getChild(p_path));
    }
    @Override
    public List<IDANode> getChildren() throws DAInvalidTypeException {
        // A new list is built, so changes to it never reach the delegate's children, and every
        // element is wrapped before it is returned.
        final List<IDANode> oldList = this.m_delegate.getChildren();
        final List<IDANode> newList = new ArrayList<IDANode>(oldList.size());
        for (final IDANode node : oldList) {
            newList.add(new UnmodifiableNode((IInternalNode) node));
        }
        return newList;
    }
    @Override
    public IDANode getParent() {
        final IDANode parent = this.m_delegate.getParent();
        // A root node has no parent and null is returned as is rather than wrapped.
        return parent == null ? null : new UnmodifiableNode((IInternalNode) parent);
    }

    @Override
    public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
        // Attribute objects are returned unwrapped, exactly as the delegate gives them.
        return this.m_delegate.getArrayAttributes();
    }
    @Override
    public int getArrayLength() throws DAInvalidTypeException {
        return this.m_delegate.getArrayLength();
    }
    @Override
    public boolean getBoolean() throws DAInvalidTypeException {
        return this.m_delegate.getBoolean();
    }
    @Override
    public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
        return this.m_delegate.getBooleanAttributes();
    }
    @Override
    public IDAChoice getChoice() throws DAInvalidTypeException {
        return this.m_delegate.getChoice();
    }
    @Override
    public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
        return this.m_delegate.getChoiceAttributes();
    }
    @Override
    public String getName() {
        return this.m_delegate.getName();
    }
    @Override
    public Number getNumber() throws DAInvalidTypeException {
        return this.m_delegate.getNumber();
    }
    @Override
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
        return this.m_delegate.getNumberAttributes();
    }
    @Override
    public String[] getPath() {
        // The path is the delegate's, so a wrapper and its node report the same location.
        return this.m_delegate.getPath();
    }
    @Override
    public String getString() throws DAInvalidTypeException {
        return this.m_delegate.getString();
    }
    @Override
    public byte[] getStringAsBytes() throws DAInvalidTypeException {
        // The byte array is passed through as the delegate returns it.
        return this.m_delegate.getStringAsBytes();
    }
    @Override
    public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
        return this.m_delegate.getStringAttributes();
    }
    @Override
    public Object getValue() throws DAInvalidTypeException {
        // The value object is the delegate's own and is not copied here.
        return this.m_delegate.getValue();
    }

    @Override
    public boolean isArray() {
        return this.m_delegate.isArray();
    }
    @Override
    public boolean isBasicType() {
        return this.m_delegate.isBasicType();
    }
    @Override
    public boolean isBoolean() {
        return this.m_delegate.isBoolean();
    }
    @Override
    public boolean isChoice() {
        return this.m_delegate.isChoice();
    }
    @Override
    public boolean isNumber() {
        return this.m_delegate.isNumber();
    }
    @Override
    public boolean isString() {
        return this.m_delegate.isString();
    }
    @Override
    public boolean isStruct() {
        return this.m_delegate.isStruct();
    }

    // ------------------------------------------------------------------------------------
    // OBJECT
    // ------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // A wrapper hashes like the node it wraps, so both fall into the same hash bucket.
        return this.m_delegate.hashCode();
    }
    @Override
    public boolean equals(final Object p_compare) {
         // The delegate receives the argument unchanged, so a wrapper equals its own node whenever
         // that node equals itself; the reverse comparison depends on the node's own equals.
         return this.m_delegate.equals(p_compare);
    }
    @Override
    public String toString() {
        // The prefix marks read-only views in logs while keeping the delegate's own text.
        return "[Unm] " + this.m_delegate.toString();
    }
    @Override
    public IInternalNode getDelegate() {
        // Only one level is removed here; Util.resolveDelegate follows nested wrappers to the end.
        return this.m_delegate;
    }

    // ------------------------------------------------------------------------------------
    // CLONEABLE
    // ------------------------------------------------------------------------------------

    @Override
    public Object clone() {
        // no need to be cloned since they can not be changed
        return this;
    }
}
