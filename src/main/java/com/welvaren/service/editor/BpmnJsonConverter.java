/*
 * Converts a process model's editor JSON into BPMN 2.0 XML and reads such XML back into JSON.
 * toBpmnXml builds a DOM with one process and one diagram plane, writing each JSON element as a
 * BPMN element named after its type plus a DI shape with bounds, or for a sequence flow a DI edge
 * with waypoints. toJson reads the first process back, matching each element to its DI shape or
 * edge by id. Both directions share the attribute lists, so an attribute added there is written
 * and read alike, and both parse through newDocumentBuilder, which is namespace aware and refuses
 * DOCTYPE declarations.
 */
package com.welvaren.service.editor;

import com.welvaren.service.exception.BadRequestException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the editor JSON of a process model into BPMN 2.0 XML and back, with each element's position
 * kept as BPMN DI. The JSON is {"id", "name", "variables": [...], "elements": [...]}; an element has
 * an id, a type (StartEvent, EndEvent, UserTask, ServiceTask, ExclusiveGateway, ParallelGateway or
 * SequenceFlow), a name, its bounds (x, y, width, height) or, for a flow, sourceRef, targetRef,
 * conditionExpression and waypoints, and the attributes of its kind (assignee, candidateUsers,
 * candidateGroups, formKey, delegateExpression, default).
 */
@Component
public class BpmnJsonConverter {

    /**
     * Namespace URIs used both to create elements and to match them when reading: DC for shape
     * bounds, DI for flow waypoints.
     */
    public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";
    public static final String BPMNDI_NS = "http://www.omg.org/spec/BPMN/20100524/DI";
    public static final String DC_NS = "http://www.omg.org/spec/DD/20100524/DC";
    public static final String DI_NS = "http://www.omg.org/spec/DD/20100524/DI";
    public static final String ACTIVITI_NS = "http://activiti.org/bpmn";
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Types toJson keeps; elements of other BPMN tags are dropped when reading.
     */
    public static final List<String> ELEMENT_TYPES = List.of("StartEvent", "EndEvent", "UserTask", "ServiceTask",
            "ExclusiveGateway", "ParallelGateway", "SequenceFlow");
    public static final String SEQUENCE_FLOW = "SequenceFlow";

    /** Attributes of the BPMN namespace, and of the engine's extension namespace. */
    protected static final List<String> ATTRIBUTES = List.of("name", "sourceRef", "targetRef", "default");
    protected static final List<String> EXTENSION_ATTRIBUTES = List.of("assignee", "candidateUsers", "candidateGroups",
            "formKey", "delegateExpression");

    @Autowired
    protected ObjectMapper objectMapper;

    /**
     * processId becomes the process id that the diagram plane points to; any failure while
     * building or serialising comes out as an IllegalStateException.
     */
    public String toBpmnXml(String processId, String processName, JsonNode json) {
        try {
            Document document = newDocumentBuilder().newDocument();
            Element definitions = document.createElementNS(BPMN_NS, "definitions");
            // The prefixes are declared on the root so the prefixed names created below serialise
            // under them.
            definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:activiti", ACTIVITI_NS);
            definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", XSI_NS);
            definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:bpmndi", BPMNDI_NS);
            definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:omgdc", DC_NS);
            definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:omgdi", DI_NS);
            definitions.setAttribute("targetNamespace", "http://www.welvaren.com/processes");
            document.appendChild(definitions);
            Element process = child(definitions, BPMN_NS, "process");
            process.setAttribute("id", processId);
            process.setAttribute("name", processName);
            process.setAttribute("isExecutable", "true");
            // The diagram sits beside the process under definitions, and its plane refers to the
            // process by id.
            Element plane = child(child(definitions, BPMNDI_NS, "bpmndi:BPMNDiagram"), BPMNDI_NS, "bpmndi:BPMNPlane");
            plane.setAttribute("bpmnElement", processId);

            // Elements are indexed by id first so a flow can find its source and target shapes
            // even when they come later in the list.
            Map<String, JsonNode> shapes = new HashMap<>();
            json.path("elements").forEach(element -> shapes.put(element.path("id").asText(), element));
            for (JsonNode element : json.path("elements")) {
                String type = element.path("type").asText();
                // The type's first letter is lowered for the tag, so UserTask becomes userTask; an
                // empty type makes charAt throw, which ends as an IllegalStateException.
                Element bpmnElement = child(process, BPMN_NS, Character.toLowerCase(type.charAt(0)) + type.substring(1));
                bpmnElement.setAttribute("id", element.path("id").asText());
                // Only attributes present and non-null in the JSON are written, each as text.
                ATTRIBUTES.stream().filter(name -> element.hasNonNull(name))
                        .forEach(name -> bpmnElement.setAttribute(name, element.get(name).asText()));
                // Engine attributes go under the extension prefix, so assignee becomes an
                // attribute named with that prefix.
                EXTENSION_ATTRIBUTES.stream().filter(name -> element.hasNonNull(name))
                        .forEach(name -> bpmnElement.setAttributeNS(ACTIVITI_NS, "activiti:" + name, element.get(name).asText()));
                if (element.hasNonNull("conditionExpression")) {
                    Element condition = child(bpmnElement, BPMN_NS, "conditionExpression");
                    // The xsi:type marks the condition's text as a formal expression.
                    condition.setAttributeNS(XSI_NS, "xsi:type", "tFormalExpression");
                    condition.setTextContent(element.get("conditionExpression").asText());
                }
                // A flow gets a DI edge with waypoints, every other element a DI shape with
                // bounds.
                if (SEQUENCE_FLOW.equals(type)) {
                    Element edge = child(plane, BPMNDI_NS, "bpmndi:BPMNEdge");
                    edge.setAttribute("bpmnElement", element.path("id").asText());
                    for (JsonNode point : waypoints(element, shapes)) {
                        Element waypoint = child(edge, DI_NS, "omgdi:waypoint");
                        waypoint.setAttribute("x", number(point.path("x")));
                        waypoint.setAttribute("y", number(point.path("y")));
                    }
                } else {
                    Element shape = child(plane, BPMNDI_NS, "bpmndi:BPMNShape");
                    shape.setAttribute("bpmnElement", element.path("id").asText());
                    Element bounds = child(shape, DC_NS, "omgdc:Bounds");
                    for (String bound : List.of("x", "y", "width", "height")) {
                        // A missing bound is written as 0, since asDouble of a missing node is 0.
                        bounds.setAttribute(bound, number(element.path(bound)));
                    }
                }
            }

            // Output is indented; a new transformer is made on each call.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(xml));
            return xml.toString();
        } catch (Exception e) {
            throw new IllegalStateException("The BPMN XML could not be written", e);
        }
    }

    /**
     * Reads the first process of a BPMN 2.0 XML document.
     *
     * @throws BadRequestException when it is not BPMN 2.0 XML with a process
     */
    public ObjectNode toJson(InputStream xml) {
        Document document;
        try {
            // Any parse failure, including a document with a DOCTYPE, becomes a bad request.
            document = newDocumentBuilder().parse(xml);
        } catch (Exception e) {
            throw new BadRequestException("The file is not BPMN 2.0 XML: " + e.getMessage());
        }
        // Only the first process in document order is read; further ones are ignored.
        Element process = (Element) document.getElementsByTagNameNS(BPMN_NS, "process").item(0);
        if (process == null) {
            throw new BadRequestException("The file holds no BPMN 2.0 process");
        }
        // DI shapes and edges from anywhere in the document, keyed by the element id they draw; a
        // later one with the same id replaces an earlier one.
        Map<String, Element> diagramElements = new HashMap<>();
        for (String tag : List.of("BPMNShape", "BPMNEdge")) {
            NodeList nodes = document.getElementsByTagNameNS(BPMNDI_NS, tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                diagramElements.put(((Element) nodes.item(i)).getAttribute("bpmnElement"), (Element) nodes.item(i));
            }
        }

        ObjectNode json = objectMapper.createObjectNode();
        json.put("id", process.getAttribute("id"));
        json.put("name", process.getAttribute("name"));
        ArrayNode elements = json.putArray("elements");
        // Only direct children of the process are read; text nodes and elements of other
        // namespaces are skipped.
        for (Node node = process.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || !BPMN_NS.equals(node.getNamespaceURI())) {
                continue;
            }
            Element bpmnElement = (Element) node;
            // The tag's first letter is raised to match the JSON types, so exclusiveGateway gives
            // ExclusiveGateway; tags not in ELEMENT_TYPES are dropped.
            String type = Character.toUpperCase(bpmnElement.getLocalName().charAt(0)) + bpmnElement.getLocalName().substring(1);
            if (!ELEMENT_TYPES.contains(type)) {
                continue;
            }
            ObjectNode element = elements.addObject();
            element.put("id", bpmnElement.getAttribute("id"));
            element.put("type", type);
            // Plain attributes are read by their unprefixed names.
            ATTRIBUTES.stream().filter(bpmnElement::hasAttribute).forEach(name -> element.put(name, bpmnElement.getAttribute(name)));
            // Extension attributes are found by namespace and local name, so whatever prefix the
            // file binds to that namespace is read.
            EXTENSION_ATTRIBUTES.stream().filter(name -> bpmnElement.hasAttributeNS(ACTIVITI_NS, name))
                    .forEach(name -> element.put(name, bpmnElement.getAttributeNS(ACTIVITI_NS, name)));
            // The search covers all descendants; the first condition's text is kept, trimmed of
            // surrounding whitespace.
            NodeList conditions = bpmnElement.getElementsByTagNameNS(BPMN_NS, "conditionExpression");
            if (conditions.getLength() > 0) {
                element.put("conditionExpression", conditions.item(0).getTextContent().trim());
            }
            // An element with no DI entry gets neither bounds nor waypoints.
            Element diagramElement = diagramElements.get(element.path("id").asText());
            if (diagramElement != null && SEQUENCE_FLOW.equals(type)) {
                ArrayNode waypoints = element.putArray("waypoints");
                NodeList points = diagramElement.getElementsByTagNameNS(DI_NS, "waypoint");
                for (int i = 0; i < points.getLength(); i++) {
                    Element point = (Element) points.item(i);
                    // Coordinates are parsed as doubles; an empty or non-numeric value throws
                    // NumberFormatException.
                    waypoints.addObject().put("x", Double.parseDouble(point.getAttribute("x"))).put("y", Double.parseDouble(point.getAttribute("y")));
                }
            } else if (diagramElement != null) {
                // Only the first Bounds of the shape is read.
                Element bounds = (Element) diagramElement.getElementsByTagNameNS(DC_NS, "Bounds").item(0);
                for (String bound : List.of("x", "y", "width", "height")) {
                    element.put(bound, Double.parseDouble(bounds.getAttribute(bound)));
                }
            }
        }
        return json;
    }

    /**
     * A flow's own waypoints, or a line from the middle of its source to the middle of its target.
     */
    public JsonNode waypoints(JsonNode flow, Map<String, JsonNode> elementsById) {
        // Two or more stored waypoints are used as they are; zero or one is replaced by a
        // centre-to-centre line, e.g. a source at x 100 with width 36 gives x 118.
        if (flow.path("waypoints").size() > 1) {
            return flow.get("waypoints");
        }
        ArrayNode waypoints = objectMapper.createArrayNode();
        for (String end : List.of("sourceRef", "targetRef")) {
            JsonNode shape = elementsById.get(flow.path(end).asText());
            // An end whose id matches no element is left out, so the result may hold one point or
            // none.
            if (shape != null) {
                waypoints.addObject().put("x", shape.path("x").asDouble() + shape.path("width").asDouble() / 2)
                        .put("y", shape.path("y").asDouble() + shape.path("height").asDouble() / 2);
            }
        }
        return waypoints;
    }

    /**
     * A coordinate as written in the XML: 30 rather than 30.0.
     */
    protected String number(JsonNode value) {
        // For example 30.0 gives "30" and 30.5 gives "30.5"; a missing value gives "0".
        double number = value.asDouble();
        return number == Math.rint(number) ? Long.toString((long) number) : Double.toString(number);
    }

    protected Element child(Element parent, String namespace, String name) {
        // The child is created in the parent's document and appended last, so children appear in
        // creation order.
        Element child = parent.getOwnerDocument().createElementNS(namespace, name);
        parent.appendChild(child);
        return child;
    }

    protected DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Refusing DOCTYPE declarations keeps entity declarations out of any parsed document;
        // setFeature throws ParserConfigurationException when the platform's parser does not know
        // this feature.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }
}
