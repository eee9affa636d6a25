/*
 * Holds per-element XML namespace state: an element id, element and attribute namespace buffers,
 * and a list of namespaces marked as in use. reset clears all of it and sets the id to -1, and the
 * constructor calls it, so a new context starts in that state. Lookups in the used list compare a
 * given string through ByteBuilder3.matchesWildcard. As a result, useNamespace skips adding an
 * entry that already matches, and releaseNamespace removes only one matching entry.
 */
package DordeNor;

class XmlNamespaceContext {
    private DigestBuffer elementNamespaces = new DigestBuffer();
    private DigestBuffer attributeNamespaces = new DigestBuffer();
    private DigestBuffer usedNamespaces = new DigestBuffer();

    private int elementId;

    public XmlNamespaceContext() {
        reset();
    }

    public void reset() {
        usedNamespaces.clear();
        elementId = -1;
        elementNamespaces.clear();
        attributeNamespaces.clear();
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int value) {
        elementId = value;
    }

    public void copyNamespacesTo(NamespaceSink namespaceSink) {
        namespaceSink.copyElementNamespaces(elementNamespaces);
        namespaceSink.copyAttributeNamespaces(attributeNamespaces);
    }

    public boolean matchesNamespace(String ns, ByteBuilder3 name) {
        return NamespaceSink.matches(elementNamespaces, attributeNamespaces, ns, name);
    }

    public boolean isNamespaceUsed(String prefix) {
        ByteBuilder3 rr = new ByteBuilder3();
        rr.setText(prefix);
        for (int i = 0; i < usedNamespaces.size(); i++) {
            if (rr.matchesWildcard(usedNamespaces.get(i)))
                return true;
        }

        return false;
    }

    public int usedNamespaceCount() {
        return usedNamespaces.size();
    }

    public void useNamespace(String newNamespace) {
        if (!isNamespaceUsed(newNamespace))
            usedNamespaces.add(newNamespace);
    }

    public void releaseNamespace(String namespace) {
        ByteBuilder3 rr = new ByteBuilder3();
        rr.setText(namespace);
        // Scans from the end, so the most recently added match is removed; the break stops after
        // one removal, so any earlier matches stay in the list.
        for (int i = usedNamespaces.size() - 1; i >= 0; i--) {
            if (rr.matchesWildcard(usedNamespaces.get(i))) {
                usedNamespaces.removeAt(i);
                break;
            }
        }
    }

    public void copyUsedNamespaces(DigestBuffer newNamespaces) {
        // Clears the target first, so it ends up holding exactly the used list, in the same order.
        newNamespaces.clear();
        for (int i = 0; i < usedNamespaces.size(); i++)
            newNamespaces.add(usedNamespaces.get(i));
    }

    @Override
    public String toString() {
        ByteBuilder3 sb = new ByteBuilder3();
        sb.setText("XmlElementId:");
        sb.append(elementId + "");
        sb.append(" UsedNS:");
        sb.append(usedNamespaces.toString());
        sb.append(" EleNS:");
        sb.append(elementNamespaces.toString());
        return sb.toString();
    }
}
