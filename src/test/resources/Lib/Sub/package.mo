within Lib;
package Sub
  model Ground "One pin"
    Modelica.Electrical.Analog.Interfaces.Pin p;
  equation
    p.v = 0;
  end Ground;
  model Series "Two resistors in series"
    extends Interfaces.OnePort;
    Resistor r1;
    Resistor r2;
  equation
    connect(p, r1.p);
    connect(r1.n, r2.p);
    connect(r2.n, n);
  end Series;
  model Circuit
    extends Interfaces.ShortIcon;
    Battery bat;
    Resistor r1(R = 10);
    Resistor r2(R = 20);
    Motor m;
    Ground g;
  equation
    connect(bat.p, r1.p);
    connect(r1.n, r2.p);
    connect(r2.n, m.p);
    connect(m.n, bat.n);
    connect(bat.n, g.p);
  end Circuit;
end Sub;
