/*
 * Routes report export requests to the servlet that renders the chosen report in the chosen
 * format. service reads the parameters action, action2, action3 and format and marks the response
 * as not cacheable. It then runs one if/else-if chain per report. A chain whose report name and
 * format both match forwards the same request and response to a path relative to this servlet.
 * Most reports are chosen only through action; some also accept their name in action3, and the
 * advisor report in action2. A request that matches no chain gets the headers and content type but
 * no body.
 */
package com.telmezo.reports.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no instance state: every value used lives in locals of service.
 */
public class MakeChart extends HttpServlet {

    /**
     * Overrides the HTTP-level service method, so GET, POST and every other HTTP method reach this
     * same dispatch instead of doGet or doPost.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)

    throws ServletException, IOException {

        response.setHeader("Cache-Control", "no-cache");

        response.setHeader("Pragma", "no-cache");

        // A date of 0 is the epoch, so the response counts as already expired when it arrives.
        response.setDateHeader("Expires", 0);

        // Declares HTML for the response; a target that writes pdf or xls may set its own type.
        response.setContentType("text/html");

        // Getting the Form Parameter.
        String format = request.getParameter("format");
        String action = null;
        // action carries the report name for every report, while action2 and action3 are
        // alternates that only some chains test.
        action = request.getParameter("action");
        String action3 = request.getParameter("action3");
        String action2 = request.getParameter("action2");
        // Start:Monitor Report
        if ((action != null && action.equals("monitorreport")) && format.equals("pdf")) {
            // The path has no leading slash, so it resolves against the current request's path,
            // going up one level and then into servlets.
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("monitorreport")) && format.equals("xls")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/xls");
            rd.forward(request, response);
        } else if ((action != null && action.equals("monitorreport")) && format.equals("html")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/html");
            rd.forward(request, response);
        }
        // End:Monitor Report

        // Start:WebLogic AnalyserReport Report
        if ((action != null && action.equals("WebLogicAnalyzerReport")) && format.equals("pdf")
                || (action3 != null && action3.equals("WebLogicAnalyzerReport")) && format.equals("pdf")) {
            // The forward hands the response to the target, which produces the report output.
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/WebLogicAnalyzerReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("WebLogicAnalyzerReport")) && format.equals("html")
                || (action3 != null && action3.equals("WebLogicAnalyzerReport")) && format.equals("html")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/WebLogicAnalyzerReport/html");
            rd.forward(request, response);
        }
        // End:WebLogic AnalyserReport Report

        // Start:Advisor Page Report
        if ((action != null && action.equals("advisorDisplayReport")) && format.equals("html")
                || (action2 != null && action2.equals("advisorDisplayReport")) && format.equals("html")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/HtmlServletAdviserDisplayReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("advisorDisplayReport")) && format.equals("pdf")
                || (action2 != null && action2.equals("advisorDisplayReport")) && format.equals("pdf")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/PdfServletAdviserDisplayReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("advisorDisplayReport")) && format.equals("xls")
                || (action2 != null && action2.equals("advisorDisplayReport")) && format.equals("xls")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/ExcelServletAdviserDisplayReport/xls");
            rd.forward(request, response);
        }
        // End:Advisor Page Report

        // Start:Detection Detector Report
        if ((action != null && action.equals("DetectionDetectorDisplayReport")) && format.equals("html")
                || (action3 != null && action3.equals("DetectionDetectorDisplayReport")) && format.equals("html")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/DetectionDetectorDisplayReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("DetectionDetectorDisplayReport"))
                && format.equals("pdf")
                || (action3 != null && action3.equals("DetectionDetectorDisplayReport")) && format.equals("pdf")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/DetectionDetectorDisplayReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("DetectionDetectorDisplayReport")) && format.equals("xls")
                || (action3 != null && action3.equals("DetectionDetectorDisplayReport")) && format.equals("xls")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/DetectionDetectorDisplayReport/xls");
            rd.forward(request, response);
        }
        // End:Detection Detector Report

        // Start:detection report
        if ((action != null && action.equals("detection_report")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/detectionReportReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("detection_report")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/detectionReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("detection_report")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/detectionReport/xls");
            rd.forward(request, response);
        }
        // End:detection report

        // Start:Black Box Comparison Report
        if ((action != null && action.equals("BlackBoxComparisonReport")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/BlackBoxComparisonReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("BlackBoxComparisonReport")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/BlackBoxComparisonReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("BlackBoxComparisonReport")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/BlackBoxComparisonReport/xls");
            rd.forward(request, response);
        }
        // End:Black Box Comparison Report

        // Start:Intellicheck Report
        if ((action != null && action.equals("IntelliCheckIncidentsDetectorDisplayReport")) && format.equals("html")
                || (action3 != null && action3.equals("IntelliCheckIncidentsDetectorDisplayReport"))
                && format.equals("html")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IntelliCheckIncidentsDetectorDisplayReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("IntelliCheckIncidentsDetectorDisplayReport"))
                && format.equals("pdf")
                || (action3 != null && action3.equals("IntelliCheckIncidentsDetectorDisplayReport")) && format.equals("pdf")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IntelliCheckIncidentsDetectorDisplayReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("IntelliCheckIncidentsDetectorDisplayReport")) && format.equals("xls")
                || (action3 != null && action3.equals("IntelliCheckIncidentsDetectorDisplayReport")) && format.equals("xls")) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IntelliCheckIncidentsDetectorDisplayReport/xls");
            rd.forward(request, response);
        }

        // Start:MBean Report
        if ((action != null && action.equals("mbeanreport")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/mbeanreport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("mbeanreport")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/mbeanreport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("mbeanreport")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/mbeanreport/xls");
            rd.forward(request, response);
        }

        // Start:Individual Effect Tuning Report
        if ((action != null && action.equals("Individual_EffectTuningReport")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectTuneingReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("Individual_EffectTuningReport")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectTuneingReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("Individual_EffectTuningReport")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectTuneingReport/xls");
            rd.forward(request, response);
        }

        // Start:Individual Effect Session Comparison Tuning Report
        if ((action != null && action.equals("IndividualEffectSessionComparisonTuning")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectSessionComparisonTuning/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("IndividualEffectSessionComparisonTuning"))
                && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectSessionComparisonTuning/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("IndividualEffectSessionComparisonTuning"))
                && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IndividualEffectSessionComparisonTuning/xls");
            rd.forward(request, response);
        }

        // Start:each session tuning
        if ((action != null && action.equals("EachSessionTuningReport")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/EachSessionTuningReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("EachSessionTuningReport")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/EachSessionTuningReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("EachSessionTuningReport")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/EachSessionTuningReport/xls");
            rd.forward(request, response);
        }

        // Start:Tuning Report
        if ((action != null && action.equals("tuneing_report")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/tuneingReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("tuneing_report")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/tuneingReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("tuneing_report")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/tuneingReport/xls");
            rd.forward(request, response);
        }
        // End:Tuning Report

        // Start:GC Tuning Report
        if ((action != null && action.equals("GCTuningReport")) && (format.equals("html"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/gcTuningReport/html");
            rd.forward(request, response);
        } else if ((action != null && action.equals("GCTuningReport")) && (format.equals("pdf"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/gcTuningReport/pdf");
            rd.forward(request, response);
        } else if ((action != null && action.equals("GCTuningReport")) && (format.equals("xls"))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/gcTuningReport/xls");
            rd.forward(request, response);
        }
        // End:GC Tuning Report

        // Start:IntelliTrace Detail Report
        if (((action != null && action.equals("DetailIntelliTraceReport")) && (format.equals("pdf")))
                || ((action3 != null && action3.equals("DetailIntelliTraceReport")) && (format.equals("pdf")))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/DetailIntelliTraceReport/pdf");
            rd.forward(request, response);
        } else if (((action != null && action.equals("DetailIntelliTraceReport")) && (format.equals("html")))
                || ((action3 != null && action3.equals("DetailIntelliTraceReport")) && (format.equals("html")))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/DetailIntelliTraceReport/html");
            rd.forward(request, response);
        }
        // End:IntelliTrace Detail Report

        // Start:IntelliTrace Custom Report
        if (((action != null && action.equals("CustomIntelliTraceReport")) && (format.equals("pdf")))
                || ((action3 != null && action3.equals("CustomIntelliTraceReport")) && (format.equals("pdf")))) {
            // Same shape as the detail chain above, pointing at the custom report's targets.
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/CustomIntelliTraceReport/pdf");
            rd.forward(request, response);
        } else if (((action != null && action.equals("CustomIntelliTraceReport")) && (format.equals("html")))
                || ((action3 != null && action3.equals("CustomIntelliTraceReport")) && (format.equals("html")))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/CustomIntelliTraceReport/html");
            rd.forward(request, response);
        }
        // End:IntelliTrace Custom Report

        // Start:IntelliTrace Summary Report
        if (((action != null && action.equals("IntelliTraceSummaryReport")) && (format.equals("pdf")))
                || ((action3 != null && action3.equals("IntelliTraceSummaryReport")) && (format.equals("pdf")))) {
            // This is the last chain, so a request that matched none of them ends here with only
            // the headers and content type set.
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IntelliTraceSummaryReport/pdf");
            rd.forward(request, response);
        } else if (((action != null && action.equals("IntelliTraceSummaryReport")) && (format.equals("html")))
                || ((action3 != null && action3.equals("IntelliTraceSummaryReport")) && (format.equals("html")))) {
            RequestDispatcher rd = request.getRequestDispatcher("../servlets/IntelliTraceSummaryReport/html");
            rd.forward(request, response);
        }
        // End:IntelliTrace Summary Report
    }
}
