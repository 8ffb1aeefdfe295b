/*
 * Renders the elements of an editor JSON document into PNG bytes. generatePng first scans the
 * elements once to index them by id and to size the canvas. It then walks them again in document
 * order, drawing sequence flows as polylines through the waypoints the converter derives from that
 * index, and every other element as an outline chosen by its type suffix, together with its name.
 * The image is built in memory and encoded at the end, and nothing is kept between calls.
 */
package com.welvaren.service.editor;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Draws a process plainly as a PNG: events as circles, tasks as boxes, gateways as diamonds, flows
 * as lines, each with its name, at the coordinates of the editor JSON. Highlighted elements, such
 * as the active ones of a running process, are outlined in red.
 */
@Component
public class ProcessDiagramGenerator {

    /**
     * Blank border in pixels on every side. The canvas grows by twice this in each dimension and
     * drawing is shifted by it, so shapes at x or y 0 are not clipped.
     */
    protected static final int MARGIN = 20;

    @Autowired
    protected BpmnJsonConverter bpmnJsonConverter;

    /**
     * highlightedIds must not be null, since contains is called on it for every element. An empty
     * collection draws everything dark gray.
     */
    public byte[] generatePng(JsonNode json, Collection<String> highlightedIds) {
        Map<String, JsonNode> elementsById = new HashMap<>();
        // Minimum canvas of 200 by 100 before margins, so an empty or missing elements array still
        // yields a 240 by 140 image.
        double width = 200;
        double height = 100;
        for (JsonNode element : json.path("elements")) {
            elementsById.put(element.path("id").asText(), element);
            // The canvas must reach the far edge of every element. For example, one at x 300 with
            // width 100 widens it to 400. Missing coordinates or sizes read as 0.
            width = Math.max(width, element.path("x").asDouble() + element.path("width").asDouble());
            height = Math.max(height, element.path("y").asDouble() + element.path("height").asDouble());
        }
        // TYPE_INT_RGB has no alpha, hence the white fill below. The int cast truncates fractional
        // sizes.
        BufferedImage image = new BufferedImage((int) width + 2 * MARGIN, (int) height + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        // From here on, element coordinates map straight to pixels inside the margin.
        graphics.translate(MARGIN, MARGIN);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));

        for (JsonNode element : json.path("elements")) {
            boolean highlighted = highlightedIds.contains(element.path("id").asText());
            graphics.setColor(highlighted ? Color.RED : Color.DARK_GRAY);
            // Highlighted outlines are drawn twice as thick as the others, 3 against 1.5.
            graphics.setStroke(new BasicStroke(highlighted ? 3 : 1.5f));
            String type = element.path("type").asText();
            if (BpmnJsonConverter.SEQUENCE_FLOW.equals(type)) {
                Path2D line = new Path2D.Double();
                // The first point starts the path and each later one extends it. With no points
                // the path stays empty and draw paints nothing.
                for (JsonNode point : bpmnJsonConverter.waypoints(element, elementsById)) {
                    if (line.getCurrentPoint() == null) {
                        line.moveTo(point.path("x").asDouble(), point.path("y").asDouble());
                    } else {
                        line.lineTo(point.path("x").asDouble(), point.path("y").asDouble());
                    }
                }
                graphics.draw(line);
                // Flows skip the shape and label code below, so their names are not drawn.
                continue;
            }
            double x = element.path("x").asDouble();
            double y = element.path("y").asDouble();
            double w = element.path("width").asDouble();
            double h = element.path("height").asDouble();
            if (type.endsWith("Event")) {
                // Event borders take their width from the type alone: 3 for types starting with
                // End, 1.5 otherwise. Only the color still marks a highlight.
                graphics.setStroke(new BasicStroke(type.startsWith("End") ? 3 : 1.5f));
                graphics.draw(new Ellipse2D.Double(x, y, w, h));
            } else if (type.endsWith("Gateway")) {
                Path2D diamond = new Path2D.Double();
                diamond.moveTo(x + w / 2, y);
                diamond.lineTo(x + w, y + h / 2);
                diamond.lineTo(x + w / 2, y + h);
                diamond.lineTo(x, y + h / 2);
                diamond.closePath();
                graphics.draw(diamond);
                // The marker is centred by fixed offsets suited to the 11 point font: 3 left of
                // the middle and 4 below it.
                graphics.drawString(type.startsWith("Parallel") ? "+" : "X", (float) (x + w / 2 - 3), (float) (y + h / 2 + 4));
            } else {
                // Any type not ending in Event or Gateway, tasks included, gets a rounded box with
                // 10 pixel corners.
                graphics.draw(new RoundRectangle2D.Double(x, y, w, h, 10, 10));
            }
            // Elements without a name get an empty label, which leaves no visible text.
            String name = element.path("name").asText("");
            Rectangle2D textBounds = graphics.getFontMetrics().getStringBounds(name, graphics);
            // Task names are centred inside the box on the middle line shifted 4 down. Other names
            // are centred under the shape, one text height below its bottom edge.
            boolean inside = type.endsWith("Task");
            graphics.drawString(name, (float) (x + (w - textBounds.getWidth()) / 2),
                    (float) (inside ? y + h / 2 + 4 : y + h + textBounds.getHeight()));
        }
        graphics.dispose();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // Writes into memory; an IOException is rethrown as an unchecked
            // IllegalStateException.
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException("The diagram could not be drawn", e);
        }
        return png.toByteArray();
    }
}
