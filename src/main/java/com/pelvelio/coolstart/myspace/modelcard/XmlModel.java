/*
 * SAX handler that builds a list of Model objects from a three-level XML. Each modular element
 * starts a Model, each img inside it starts an Image, and each point inside that starts a Point.
 * startElement creates the current object and reads its attributes by position. endElement
 * attaches the finished object to the current parent, so points go to the most recent img and imgs
 * go to the most recent modular. The results build up in modelList, which getDataList returns
 * after parsing.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlModel extends DefaultHandler {
    /**
     * Grows across the whole parse; reusing one handler for a second document appends to the
     * earlier results.
     */
    private List<Model> modelList = new ArrayList<Model>();
    Model model = new Model();
    Image image = new Image();
    Point point = new Point();

    public List<Model> getDataList() {
        return modelList;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("modular")) {
            model = new Model();
            // Attributes are read by index, not by name, so the XML order decides the mapping: the
            // first attribute becomes the name and the second becomes the icon.
            model.setName(attributes.getValue(0));
            model.setIcon(attributes.getValue(1));
            model.setImageList(new ArrayList<Image>());
        } else if (qName.equals("img")) {
            image = new Image();
            // A non-numeric first attribute makes Integer.parseInt throw NumberFormatException,
            // which ends the parse.
            image.setIndex(Integer.parseInt(attributes.getValue(0)));
            image.setPointList(new ArrayList<Point>());
        } else if (qName.equals("point")) {
            point = new Point();
            // For <point x="1.5" y="2"/>, getValue(0) gives "1.5" and getValue(1) gives "2", so X
            // is 1.5 and Y is 2.0.
            point.setX(Float.parseFloat(attributes.getValue(0)));
            point.setY(Float.parseFloat(attributes.getValue(1)));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("point")) {
            // Children are attached on their closing tag, so an object is added only after its own
            // children have been parsed.
            image.getPointList().add(point);
        } else if (qName.equals("img")) {
            model.getImageList().add(image);
        } else if (qName.equals("modular")) {
            modelList.add(model);
        }
    }
}
