package com.quasator.storyhighlightmaker.pdf;

public class PdfBackground {
}
