var pp = this.getPrintParams();
pp.printerName = "$printerName";
pp.interactive = pp.constants.interactionLevel.automatic;
this.print(pp);
