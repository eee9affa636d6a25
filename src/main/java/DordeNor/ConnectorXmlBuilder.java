/*
 * Builds connector XML from the operations a ConnectorReader finds in a workspace and writes it to
 * .info files. load must run first: it stores the reader's entries and operation specs, keeping
 * the first spec for each class name. buildConnectorXml then emits one entry element, one block
 * per matching spec in sorted key order, and a closing connector tag. Only the workspace
 * constructor creates the reader that load uses.
 */
package DordeNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ConnectorXmlBuilder {
    private String connectorName = null;
    private RequestContext workspace = null;
    private ConnectorReader reader = null;
    private Hashtable operationSpecs;
    private Hashtable operationsByName;
    private Hashtable fragments;
    private Hashtable details;
    private Hashtable extras;

    public ConnectorXmlBuilder() {
        this.operationSpecs = new Hashtable();
        this.operationsByName = new Hashtable();
        this.fragments = new Hashtable();
        this.details = new Hashtable();
        this.extras = new Hashtable();
    }

    public ConnectorXmlBuilder(String connectorName) {
        this.connectorName = connectorName;

        this.operationSpecs = new Hashtable();
        this.operationsByName = new Hashtable();
        this.fragments = new Hashtable();
        this.details = new Hashtable();
        this.extras = new Hashtable();
    }

    public ConnectorXmlBuilder(String connectorName, RequestContext workspace) {
        this.connectorName = connectorName;
        this.workspace = workspace;

        this.operationSpecs = new Hashtable();
        this.operationsByName = new Hashtable();
        this.fragments = new Hashtable();
        this.details = new Hashtable();
        this.extras = new Hashtable();

        this.reader = new ConnectorReader();
        this.reader.init(workspace);
    }

    /**
     * Returns the number of operation specs read, duplicates by class name included, though only
     * the first of each is stored.
     */
    public int load() throws IOException, ConfigException {
        ConnectorEntry[] entries = this.reader.getEntries();

        for (int i = 0; i < entries.length; i++) {
            this.operationSpecs.put(entries[i], entries[i]);
        }

        OperationSpec[] specs = this.reader.getOperationSpecs();

        for (int i = 0; i < specs.length; i++) {
            if (!this.operationsByName.containsKey(specs[i].getClassName())) {
                this.operationsByName.put(specs[i].getClassName(), specs[i]);
            }
        }

        this.reader.readOperations();
        this.reader.readFragments();
        this.reader.readDetails();

        return specs.length;
    }

    /**
     * Returns null when no entry has this name. Otherwise only the first matching entry in the
     * Hashtable's enumeration order is used, and that order is undefined.
     */
    public String buildConnectorXml(String operationName) throws IOException, ServiceException {
        String xml = "";

        boolean found = false;

        Enumeration elements = this.operationSpecs.elements();
        while (elements.hasMoreElements()) {
            ConnectorEntry entry = (ConnectorEntry) elements.nextElement();

            if (entry.getName().equals(operationName)) {
                xml = xml + XmlUtil.element(this.workspace, entry.getPath());
                found = true;
                break;
            }

        }

        if (!(found)) {
            return null;
        }
        // Sorting by class-name key makes the output order stable across runs.
        Map.Entry[] entries = sortedEntries(this.operationsByName);

        for (int i = 0; i < entries.length; i++) {
            OperationSpec spec = (OperationSpec) entries[i].getValue();

            String className = spec.getClassName();
            String namespace = spec.getNamespace();
            String title = spec.getTitle();

            // The test is a case-insensitive prefix match, so "Mail" takes "MailSend" and
            // "mailbox" but not "SendMail".
            if (className.toLowerCase().indexOf(operationName.toLowerCase()) == 0) {
                xml = xml + XmlUtil.element(className, title, namespace);

                OperationInfo info = new OperationInfo((String) null, className);
                info.loadFromFile(getDescription(spec));
                info.writeResponse(this.workspace);

                xml = xml + info.toInfoXml() + "\n" + "</rsb:operation>" + "\n";
            }

        }

        xml = xml + "</rsb:connector>\n\n";

        return xml;
    }

    /**
     * Writes each entry's XML as a .info file beside its path, skipping entries whose .dll already
     * exists. The bytes use the platform default charset.
     */
    public void writeInfoFiles() throws IOException, ServiceException {
        Enumeration elements = this.operationSpecs.elements();
        while (elements.hasMoreElements()) {
            ConnectorEntry entry = (ConnectorEntry) elements.nextElement();

            String xml = buildConnectorXml(entry.getName());

            if (xml == null) {
                continue;
            }
            // The directory ends at the last backslash. A path with none gives -1 + 1 = 0, an
            // empty prefix, so the files are relative to the working directory.
            String dir = entry.getPath().substring(0, entry.getPath().lastIndexOf("\\") + 1);

            String dllPath = dir + entry.getName() + ".dll";
            String infoPath = dir + entry.getName() + ".info";

            if (!(new File(dllPath).exists())) {
                FileOutputStream stream = new FileOutputStream(infoPath);

                stream.write(xml.getBytes());
                stream.close();
            }
        }
    }

    private Command2 instantiate(OperationSpec spec) throws ConfigException {
        try {
            return ((Command2) Instances.newInstance(Class.forName(spec.getClassName())));
        } catch (Throwable ex) {
        }
        throw new ConfigException("rsb:getinfo", "Could not load operation " + spec.getClassName());
    }

    /**
     * Loads the operation class by name and returns its description. Any failure, including a
     * failed cast, is reported as one ConfigException naming the class.
     */
    private String getDescription(OperationSpec spec) throws ConfigException {
        try {
            return ((Command2) Instances.newInstance(Class.forName(spec.getClassName()))).getDescription();
        } catch (Throwable ex) {
        }
        throw new ConfigException("rsb:getinfo", "Could not load operation " + spec.getClassName());
    }

    /**
     * Format types 2, 3 and 4 select the interface used to read the description. Other types fall
     * through to "Invalid formatter type", and load or cast failures become the "Could not load"
     * error.
     */
    private String getFormatter(OperationSpec spec) throws ConfigException
    {
        try
        {
            Object obj = Instances.newInstance(Class.forName(spec.getClassName()));

            switch (spec.getFormatType()) {
                case 2:
                    return ((Formatter) obj).getDescription();
                case 3:
                    return ((AttributeFunction) obj).getDescription();
                case 4:
                    return ((TextFormatter) obj).getDescription();
                default:
                    break;
            }

        }
        catch (Throwable ex)
        {
            throw new ConfigException("rsb:getinfo", "Could not load operation " + spec.getClassName());
        }

        throw new ConfigException("rsb:getinfo", "Invalid formatter type");
    }

    /**
     * Returns the table's entries ordered ascending by key. Keys must be mutually Comparable, so
     * keys "B","A" come out as A, B.
     */
    public static Map.Entry[] sortedEntries(Hashtable table) {
        Set set = table.entrySet();
        Map.Entry[] array = (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
        Arrays.sort(array, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                Object vA = ((Map.Entry) a).getKey();
                Object vB = ((Map.Entry) b).getKey();
                return ((Comparable) vA).compareTo(vB);
            }
        });
        return array;
    }
}
