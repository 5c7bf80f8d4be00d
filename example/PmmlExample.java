/*
 * Builds five objects through the generated ObjectFactory and marshals each one into its own XML
 * fragment, printing it. It then unmarshals the fourth fragment and prints the name and value it
 * reads back. The command-line arguments are parsed into integers that feed the entries element.
 * One JAXBContext, built from the factory class, serves both the marshaller and the unmarshaller,
 * so the read-back parses text that this same context wrote.
 */
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import org.solvarix.pmml.pmml_4_2.descr.COUNTTABLETYPE;
import org.solvarix.pmml.pmml_4_2.descr.ObjectFactory;

public class PmmlExample {

    public static void main(String[] args) throws Exception {
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        Marshaller marshaller = context.createMarshaller();
        // Fragment mode leaves out the XML declaration, so each printed string holds only the
        // element itself.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        ObjectFactory factory = new ObjectFactory();

        List<Integer> numbers = new ArrayList<Integer>();
        // Each argument must parse as an int, or Integer.valueOf throws NumberFormatException
        // before anything is printed. With no arguments the list stays empty.
        for (String arg : args) {
            numbers.add(Integer.valueOf(arg));
        }
        // The same table instance is wrapped twice, once as a count table and once as a normalized
        // count table.
        COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
        // The order of this array matters, because index 3 (the INTEntries element) is the one
        // read back below.
        Object[] elements = {
            factory.createPMML(),
            factory.createCountTable(table),
            factory.createNormalizedCountTable(table),
            factory.createINTEntries(numbers),
            factory.createARIMA(factory.createTimeSeries())
        };
        // Keeps every marshalled string so that a later step can parse one of them again.
        String[] written = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            StringWriter out = new StringWriter();
            marshaller.marshal(elements[i], out);
            written[i] = out.toString();
            System.out.println(written[i]);
        }

        // Index 3 holds the INTEntries fragment. The cast expects the unmarshaller to return a
        // JAXBElement wrapper rather than a bare object; any other result throws
        // ClassCastException.
        JAXBElement<?> read = (JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringReader(written[3]));
        System.out.println("read back " + read.getName().getLocalPart() + ": " + read.getValue());
    }
}
