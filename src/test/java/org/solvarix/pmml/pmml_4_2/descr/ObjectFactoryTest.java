/*
 * Exercises this package's JAXB registry: each no-argument factory method and the element it
 * writes, one count table written under two names, list-valued elements, Object-typed elements
 * carrying xsi:type or nil, and lookup by package name. Each test instance builds its own context
 * from ObjectFactory. The marshal and roundTrip helpers share that context: one writes a value to
 * a string, and the other reads that string back.
 */
package org.solvarix.pmml.pmml_4_2.descr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.transform.dom.DOMResult;

import org.junit.Test;
import org.w3c.dom.Element;

public class ObjectFactoryTest {

    /**
     * Expected namespace URI for every element, matching the package-level schema annotation.
     */
    private static final String NS = "http://www.solvarix.org/PMML-4_2";

    private final ObjectFactory factory = new ObjectFactory();
    private final JAXBContext context;

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh context built
     * from the factory class and the types it reaches.
     */
    public ObjectFactoryTest() throws JAXBException {
        context = JAXBContext.newInstance(ObjectFactory.class);
    }

    private String marshal(Object value) throws JAXBException {
        StringWriter out = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        // Fragment mode drops the XML declaration, so the text begins at the element tag; the
        // startsWith check in the count-table test relies on this.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        marshaller.marshal(value, out);
        return out.toString();
    }

    /**
     * Callers pass only JAXBElement wrappers, so reading their written form gives back a
     * JAXBElement and the cast holds.
     */
    private JAXBElement<?> roundTrip(Object value) throws JAXBException {
        return (JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringReader(marshal(value)));
    }

    @Test
    public void eachCreateMethodGivesANewObjectWrittenAsItsOwnElement() throws Exception {
        int walked = 0;
        // getMethods also returns Object's public methods, but the name and arity filter keeps
        // only the factory's no-argument create methods.
        for (Method create : ObjectFactory.class.getMethods()) {
            if (!create.getName().startsWith("create") || create.getParameterCount() != 0) {
                continue;
            }
            walked++;
            Object made = create.invoke(factory);
            // Each call must build a new object, never a shared instance.
            assertNotSame(made, create.invoke(factory));
            // The count table type is only ever written through its wrapping element factories, so
            // writing the bare object is expected to fail.
            if (made instanceof COUNTTABLETYPE) {
                assertThrows(MarshalException.class, () -> marshal(made));
                continue;
            }
            DOMResult result = new DOMResult();
            context.createMarshaller().marshal(made, result);
            // The DOMResult node is a document, and its first child is the written root element.
            Element root = (Element) result.getNode().getFirstChild();
            // Strips the create prefix and inserts a hyphen after a leading INT or REAL that
            // precedes SparseArray: createINTSparseArray gives INTSparseArray, then
            // INT-SparseArray.
            String name = create.getName().substring("create".length()).replaceFirst("^(INT|REAL)(?=SparseArray)", "$1-");
            assertEquals(name, root.getLocalName());
            assertEquals(NS, root.getNamespaceURI());
        }
        // This pins the number of no-argument create methods, so adding or removing one means
        // updating this count.
        assertEquals(228, walked);
    }

    @Test
    public void oneCountTableIsWrittenAndReadUnderBothNames() throws JAXBException {
        COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
        // The same table object is wrapped under two element names, and each wrapper must keep its
        // own name through writing and reading.
        for (JAXBElement<COUNTTABLETYPE> element : Arrays.asList(factory.createCountTable(table), factory.createNormalizedCountTable(table))) {
            String name = element.getName().getLocalPart();
            // A space must follow the name because the written root carries attributes, at least
            // its namespace declaration.
            assertTrue(marshal(element).startsWith("<" + name + " "));
            JAXBElement<?> read = roundTrip(element);
            assertEquals(element.getName(), read.getName());
            assertTrue(read.getValue() instanceof COUNTTABLETYPE);
        }
    }

    @Test
    public void entriesAndIndicesAreWrittenAsXmlLists() throws JAXBException {
        List<Integer> ints = Arrays.asList(3, -1, 42);
        JAXBElement<List<Integer>> entries = factory.createINTEntries(ints);
        // An XML list joins its items with single spaces, so [3, -1, 42] is written as "3 -1 42".
        assertTrue(marshal(entries).endsWith(">3 -1 42</INT-Entries>"));
        assertEquals(ints, roundTrip(entries).getValue());
        JAXBElement<?> indices = roundTrip(factory.createIndices(ints));
        assertEquals("Indices", indices.getName().getLocalPart());
        assertEquals(ints, indices.getValue());
        assertEquals(Arrays.asList(0.5, -2.0), roundTrip(factory.createREALEntries(Arrays.asList(0.5, -2.0))).getValue());
    }

    /**
     * Elements typed as Object need type information in the XML to be read back as the right Java
     * class.
     */
    @Test
    public void objectElementsCarryTheirValueTypeOrNil() throws JAXBException {
        JAXBElement<Object> arima = factory.createARIMA(factory.createTimeSeries());
        // The xsi:type attribute is what lets the reader rebuild a TimeSeries rather than a
        // generic value.
        assertTrue(marshal(arima).contains("xsi:type="));
        assertTrue(roundTrip(arima).getValue() instanceof TimeSeries);
        // The boxed 7 comes back as an Integer equal to 7, because xsi:type recorded its type.
        assertEquals(7, roundTrip(factory.createSeasonalTrendDecomposition(7)).getValue());
        // A null value is written as a nil element rather than omitted, and reading it back yields
        // a wrapper flagged nil.
        JAXBElement<Object> empty = factory.createSpectralAnalysis(null);
        assertTrue(marshal(empty).contains("xsi:nil=\"true\""));
        assertTrue(roundTrip(empty).isNil());
    }

    @Test
    public void thePackageFindsItsRegistryAndRefusesUndeclaredElements() throws JAXBException {
        // A context built from the package name locates the package's registry on its own, without
        // being handed ObjectFactory.
        JAXBContext byPackage = JAXBContext.newInstance("org.solvarix.pmml.pmml_4_2.descr");
        Object pmml = byPackage.createUnmarshaller().unmarshal(new StringReader("<PMML xmlns=\"" + NS + "\"/>"));
        assertTrue(pmml instanceof PMML);
        // An element name that no class or factory declares in the namespace is rejected rather
        // than skipped.
        assertThrows(UnmarshalException.class,
                () -> byPackage.createUnmarshaller().unmarshal(new StringReader("<Unknown xmlns=\"" + NS + "\"/>")));
    }
}
