within Lib;
package Sub
  model Ground "One pin"
    Modelica.Electrical.Analog.Interfaces.Pin p;
  equation
    p.v = 0;
  end Ground;
  model Circuit
    Battery bat;
    Resistor r1(R = 10);
    Resistor r2(R = 20);
    Motor m;
  equation
    connect(bat.p, r1.p);
    connect(r1.n, r2.p);
    connect(r2.n, m.p);
    connect(m.n, bat.n);
  end Circuit;
end Sub;
